/*
 * Each call to create builds a Feature from a new LevelPrjDataWriterComp and a new
 * LevelsOISHandler.
 */
package evdator.feature.levels;

import evdator.feature.Feature;

public class LevelFeature {

  public static final Feature create() {
    return new Feature(
      new LevelPrjDataWriterComp(),
      new LevelsOISHandler()
    );
  }
  
}
