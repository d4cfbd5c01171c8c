/*
 * Settings for a bilateral filter pass. Only level and radius are JSON-mapped, and the
 * two-argument constructor sets just those, leaving skin tones and sigma at their defaults.
 */
package com.duanqu.qupai.stage.template;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BilateralParams {
    @JsonProperty
    public int level = 7;

    @JsonProperty
    public int radius;

    public float skinRed  = 0.49803922f;
    public float skinBlue = 0.54901963f;

    public float sigma = 2f;

    public BilateralParams() {
    }

    public BilateralParams(int level, int radius) {
        this.level = level;
        this.radius = radius;
    }
}
