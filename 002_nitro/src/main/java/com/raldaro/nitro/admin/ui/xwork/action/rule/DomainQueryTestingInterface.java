package com.raldaro.nitro.admin.ui.xwork.action.rule;

/**
 * Interface used for defining testDomainQuery, implemented by the actions that test a rule's domain query.
 * 
 */
public interface DomainQueryTestingInterface {

  /**
   * Method for testing the domain query that needs to happen for all DomainQueryTestingInterface
   * implementing classes.
   * 
   * @return String result of the action
   */
  public String testDomainQuery();

}
