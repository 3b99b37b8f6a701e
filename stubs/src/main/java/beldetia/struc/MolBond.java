// Stand-in for the maker's molecule model (beldetia.struc), which can't be had.
package beldetia.struc;

/**
 * A bond between two atoms.
 */
public class MolBond {

    public static final int AROMATIC = 4;
    public static final int WEDGE_NONE = 0;
    public static final int WEDGE_UP = 1;
    public static final int WEDGE_DOWN = 6;
    public static final int STEREO_UNKNOWN = 0;
    public static final int STEREO_CIS = 1;
    public static final int STEREO_TRANS = 2;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int order;
    private int wedge = WEDGE_NONE;
    private int stereo = STEREO_UNKNOWN;

    public MolBond(MolAtom atom1, MolAtom atom2, int order) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.order = order;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom1;
    }

    /** 1, 2, 3 or {@link #AROMATIC}. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** {@link #WEDGE_NONE}, {@link #WEDGE_UP} or {@link #WEDGE_DOWN}, seen from atom1. */
    public int getWedge() {
        return wedge;
    }

    public void setWedge(int wedge) {
        this.wedge = wedge;
    }

    /** For a double bond: {@link #STEREO_CIS}, {@link #STEREO_TRANS}, or {@link #STEREO_UNKNOWN}. */
    public int getStereo() {
        return stereo;
    }

    public void setStereo(int stereo) {
        this.stereo = stereo;
    }

    MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond copy = new MolBond(a1, a2, order);
        copy.wedge = wedge;
        copy.stereo = stereo;
        return copy;
    }
}
