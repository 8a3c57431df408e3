// Stand-in for Unity LevelPlay: the configuration a successful init hands over.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
