package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.GenerationalRollup;

/**
 * Extends {@link RollupImpl} to provide the generation number.
 * 
 */
public class GenerationalRollupImpl
  extends RollupImpl
  implements GenerationalRollup
{

  /**
   * The generation number.
   */
  private int mGenerationNumber;


  /**
   * {@inheritDoc}
   * 
   * @see GenerationalRollup#getGenerationNumber
   */
  public int getGenerationNumber()
  {
    // Defaults to 0 until setGenerationNumber is called, since int fields start at zero.
    return mGenerationNumber;
  }


  /**
   * **For internal use only.**
   * 
   * @param generationNumber
   *          the generationNumber to set
   */
  public void setGenerationNumber(int generationNumber)
  {
    mGenerationNumber = generationNumber;
  }


  /**
   * Displays the generation number followed by the rollup parameters.
   * 
   * @return A string representation of this object
   */
  public String toString()
  {
    // Builds on RollupImpl.toString, so a rollup of generation 2 reads like "Generation 2 - Age:
    // ...; Granularity: ...".
    return "Generation " + mGenerationNumber + " - " + super.toString();
  }
}
