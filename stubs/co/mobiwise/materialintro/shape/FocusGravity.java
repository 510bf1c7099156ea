/*
 * Stand-in for co.mobiwise.materialintro.shape.FocusGravity (MaterialIntroView), which no registry
 * serves: where on the target the focus circle sits, at its centre or towards its right end.
 */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER,
    RIGHT
}
