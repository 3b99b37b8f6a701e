// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes a problem found by a checker. A subclass is described by its
 * {@link FixerInfo} annotation.
 */
public abstract class StructureFixer {

    private final FixerDescriptor descriptor;

    protected StructureFixer() {
        FixerInfo info = getClass().getAnnotation(FixerInfo.class);
        descriptor = info == null
                ? new FixerDescriptor(getClass().getSimpleName(), "")
                : new FixerDescriptor(info.name(), info.description());
    }

    public FixerDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Changes the result's molecule so that the problem is gone.
     *
     * @return whether the molecule was changed
     */
    public abstract boolean fix(StructureCheckerResult result);
}
