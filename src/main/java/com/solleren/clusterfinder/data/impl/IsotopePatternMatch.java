/*
 * Holds one isotope pattern comparison result as four values set at construction and read only
 * through getters, so an instance never changes after it is built.
 */
package com.solleren.clusterfinder.data.impl;

public class IsotopePatternMatch {
  
  private double directScore;
  private double reverseScore;
  private double averageScore;
  private double ppmError;
  
  /**
   * The average score is stored as passed; nothing here derives it from the direct and reverse
   * scores.
   */
  public IsotopePatternMatch(double directScore, double reverseScore, double averageScore, double ppmError) {
    this.directScore = directScore;
    this.reverseScore = reverseScore;
    this.averageScore = averageScore;
    this.ppmError = ppmError;
  }
  
  public double getDirectScore() {
    return this.directScore;
  }
  
  public double getReverseScore() {
    return this.reverseScore;
  }
  
  public double getAverageScore() {
    return this.averageScore;
  }
  
  public double getPpmError() {
    return this.ppmError;
  }

}
