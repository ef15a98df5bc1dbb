package com.raldaro.nitro.service.sl.aop;

import java.lang.annotation.Annotation;

import org.springframework.aop.Pointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;

/**
 * Advisor whose pointcut matches methods carrying a given annotation.
 */
public class AnnotationMatchingAdvisor extends DefaultPointcutAdvisor
{

  /**
   * Sets the annotation to match on any method in any class.
   *
   * @param methodAnnotationType the method-level annotation type to match
   */
  public void setAnnotation(Class<? extends Annotation> methodAnnotationType) {
    // A null class annotation type makes the pointcut match every class, so only the method
    // annotation decides.
    Pointcut newPointcut =
        new AnnotationMatchingPointcut(null, methodAnnotationType);
    // Replaces any pointcut set before, so a later call to this setter wins.
    setPointcut(newPointcut);
  }


}
