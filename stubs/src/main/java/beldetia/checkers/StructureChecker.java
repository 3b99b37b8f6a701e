// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A structure checker: finds one kind of problem in a molecule. A subclass is
 * described by its {@link CheckerInfo} annotation; its options are bean
 * properties.
 */
public abstract class StructureChecker implements Cloneable {

    /** Name of the property fired when the validity of the configuration changes. */
    public static final String PROPERTY_VALID = "VALID";

    private CheckerDescriptor descriptor;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean valid = true;

    protected StructureChecker() {
        CheckerInfo info = getClass().getAnnotation(CheckerInfo.class);
        descriptor = info == null
                ? new CheckerDescriptor(getClass().getSimpleName(), "", "", "")
                : new CheckerDescriptor(info.name(), info.description(), info.helpText(), info.editorClassName());
    }

    public CheckerDescriptor getDescriptor() {
        return descriptor;
    }

    /** Whether the checker can run here. */
    public boolean isAvailable() {
        return true;
    }

    /** Whether the checker is configured well enough to run. */
    public boolean isValid() {
        return valid;
    }

    protected void setValid(boolean valid) {
        boolean old = this.valid;
        this.valid = valid;
        propertyChangeSupport.firePropertyChange(PROPERTY_VALID, old, valid);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /** Returns a copy with the same options and name, and no listeners. */
    public StructureChecker cloneItem() {
        try {
            StructureChecker copy = (StructureChecker) clone();
            copy.descriptor = descriptor.clone();
            copy.propertyChangeSupport = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the molecule.
     *
     * @return the problem found, with its atoms and bonds, or null when there is none
     */
    public StructureCheckerResult check(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        List<MolBond> bonds = new ArrayList<MolBond>();
        collect(molecule, atoms, bonds);
        if (atoms.isEmpty() && bonds.isEmpty()) {
            return null;
        }
        return new DefaultStructureCheckerResult(this, molecule, atoms, bonds);
    }

    /** Adds the atoms and bonds of the molecule that have the problem to the lists. */
    protected abstract void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds);
}
