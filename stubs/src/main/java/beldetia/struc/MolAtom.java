// Stand-in for the maker's molecule model (beldetia.struc), which can't be had.
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openscience.cdk.config.Elements;

/**
 * An atom: an element, or a label that is not an element (pseudo atom, R atom,
 * abbreviated group).
 */
public class MolAtom {

    private String symbol;
    private int charge = 0;
    private int massNumber = 0;
    private int radical = 0;
    private int mapNumber = 0;
    private int implicitHcount = 0;
    /** The valence property; -1 when not set. */
    private int valenceProperty = -1;
    private double x = 0;
    private double y = 0;
    private final Map<String, String> queryProperties = new LinkedHashMap<String, String>();
    private final Map<String, String> attachedData = new LinkedHashMap<String, String>();

    public MolAtom(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /** Returns the atomic number, 0 when the symbol is not an element. */
    public int getAtomicNumber() {
        Elements element = Elements.ofString(symbol);
        return element == Elements.Unknown ? 0 : element.number();
    }

    /** Whether the symbol is an element. */
    public boolean isElement() {
        return getAtomicNumber() > 0;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassNumber() {
        return massNumber;
    }

    public void setMassNumber(int massNumber) {
        this.massNumber = massNumber;
    }

    /** Number of unpaired electrons. */
    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public int getMapNumber() {
        return mapNumber;
    }

    public void setMapNumber(int mapNumber) {
        this.mapNumber = mapNumber;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    public int getValenceProperty() {
        return valenceProperty;
    }

    public void setValenceProperty(int valenceProperty) {
        this.valenceProperty = valenceProperty;
    }

    /** Query properties by kind: "H", "X", "D", "R", "rb", "r", "a", "s", "u", "h". */
    public Map<String, String> getQueryProperties() {
        return queryProperties;
    }

    /** Data attached to the atom, by name. */
    public Map<String, String> getAttachedData() {
        return attachedData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    MolAtom cloneAtom() {
        MolAtom copy = new MolAtom(symbol);
        copy.charge = charge;
        copy.massNumber = massNumber;
        copy.radical = radical;
        copy.mapNumber = mapNumber;
        copy.implicitHcount = implicitHcount;
        copy.valenceProperty = valenceProperty;
        copy.x = x;
        copy.y = y;
        copy.queryProperties.putAll(queryProperties);
        copy.attachedData.putAll(attachedData);
        return copy;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
