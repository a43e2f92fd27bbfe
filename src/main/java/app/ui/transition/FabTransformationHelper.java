package app.ui.transition;

/**
 * Declares no members; all behavior comes from the superclass.
 */
public class FabTransformationHelper extends c.c.a.a.k.e.a {}
