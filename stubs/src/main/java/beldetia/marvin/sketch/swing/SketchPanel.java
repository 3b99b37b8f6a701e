// Stand-in for the sketcher's drawing panel (beldetia.marvin.sketch.swing), which can't be had:
// a plain panel that shows a molecule, lets the user select an atom or a bond, and tells
// its listeners when the molecule or the object under the pointer changes.
package beldetia.marvin.sketch.swing;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Shows a molecule: atoms at their coordinates, or on a circle when they have
 * none; bonds as lines; labels. A press selects the atom or bond under the
 * pointer.
 */
public class SketchPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Fired when the sketch gets a new molecule. */
    public static final String PROPERTY_MOL = "mol";

    /** Fired when the atom or bond under the pointer changes. */
    public static final String PROPERTY_OBJECT_AT_POINTER = "objectAtPointer";

    private static final int MARGIN = 40;
    private static final double HIT_DISTANCE = 8;

    private Molecule mol = new Molecule();
    private final Editor editor = new Editor();
    private final List<MolAtom> selectedAtoms = new ArrayList<MolAtom>();
    private final List<MolBond> selectedBonds = new ArrayList<MolBond>();
    private Object objectAtPointer = null;

    public SketchPanel() {
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(500, 400));
        MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Object old = objectAtPointer;
                objectAtPointer = getObjectAt(e.getPoint());
                if (old != objectAtPointer) {
                    firePropertyChange(PROPERTY_OBJECT_AT_POINTER, old, objectAtPointer);
                    repaint();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                Object object = getObjectAt(e.getPoint());
                if (object instanceof MolAtom && !selectedAtoms.contains(object)) {
                    setSelection(List.of((MolAtom) object), List.<MolBond>of());
                } else if (object instanceof MolBond && !selectedBonds.contains(object)) {
                    MolBond bond = (MolBond) object;
                    setSelection(List.of(bond.getAtom1(), bond.getAtom2()), List.of(bond));
                } else if (object == null) {
                    setSelection(List.<MolAtom>of(), List.<MolBond>of());
                }
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    public Molecule getMol() {
        return mol;
    }

    /** Shows the given molecule, clears the selection and tells the listeners. */
    public void setMol(Molecule mol) {
        Molecule old = this.mol;
        this.mol = mol;
        selectedAtoms.clear();
        selectedBonds.clear();
        objectAtPointer = null;
        repaint();
        firePropertyChange(PROPERTY_MOL, old, mol);
    }

    public Editor getEditor() {
        return editor;
    }

    public List<MolAtom> getSelectedAtoms() {
        return new ArrayList<MolAtom>(selectedAtoms);
    }

    public List<MolBond> getSelectedBonds() {
        return new ArrayList<MolBond>(selectedBonds);
    }

    public void setSelection(Collection<MolAtom> atoms, Collection<MolBond> bonds) {
        selectedAtoms.clear();
        selectedAtoms.addAll(atoms);
        selectedBonds.clear();
        selectedBonds.addAll(bonds);
        repaint();
    }

    /** Returns the atom or bond at the given point of the panel, or null. */
    public Object getObjectAt(Point point) {
        Map<MolAtom, Point2D> places = getPlaces();
        for (Map.Entry<MolAtom, Point2D> entry : places.entrySet()) {
            if (entry.getValue().distance(point) <= HIT_DISTANCE) {
                return entry.getKey();
            }
        }
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            if (new Line2D.Double(places.get(bond.getAtom1()), places.get(bond.getAtom2())).ptSegDist(point) <= HIT_DISTANCE / 2) {
                return bond;
            }
        }
        return null;
    }

    /** Places the atoms in the panel: by their coordinates, or on a circle when they have none. */
    private Map<MolAtom, Point2D> getPlaces() {
        Map<MolAtom, Point2D> places = new HashMap<MolAtom, Point2D>();
        int count = mol.getAtomCount();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            MolAtom atom = mol.getAtom(i);
            minX = Math.min(minX, atom.getX());
            maxX = Math.max(maxX, atom.getX());
            minY = Math.min(minY, atom.getY());
            maxY = Math.max(maxY, atom.getY());
        }
        boolean circle = count > 1 && maxX - minX < 1e-6 && maxY - minY < 1e-6;
        double width = Math.max(1, getWidth() - 2 * MARGIN);
        double height = Math.max(1, getHeight() - 2 * MARGIN);
        for (int i = 0; i < count; i++) {
            MolAtom atom = mol.getAtom(i);
            double x, y;
            if (circle) {
                double angle = 2 * Math.PI * i / count;
                x = 0.5 + 0.5 * Math.cos(angle);
                y = 0.5 + 0.5 * Math.sin(angle);
            } else {
                x = maxX - minX < 1e-6 ? 0.5 : (atom.getX() - minX) / (maxX - minX);
                // model y grows upwards
                y = maxY - minY < 1e-6 ? 0.5 : (maxY - atom.getY()) / (maxY - minY);
            }
            places.put(atom, new Point2D.Double(MARGIN + x * width, MARGIN + y * height));
        }
        return places;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Map<MolAtom, Point2D> places = getPlaces();
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            Point2D p1 = places.get(bond.getAtom1());
            Point2D p2 = places.get(bond.getAtom2());
            if (selectedBonds.contains(bond) || bond == objectAtPointer) {
                g2.setColor(selectedBonds.contains(bond) ? new Color(120, 160, 255) : new Color(255, 200, 0));
                g2.setStroke(new BasicStroke(8));
                g2.draw(new Line2D.Double(p1, p2));
            }
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(bond.getWedge() == MolBond.WEDGE_NONE ? 1.5f : 4f));
            double dx = p2.getY() - p1.getY();
            double dy = p1.getX() - p2.getX();
            double length = Math.max(1, Math.hypot(dx, dy));
            int lines = bond.getOrder() == MolBond.AROMATIC ? 2 : bond.getOrder();
            for (int line = 0; line < lines; line++) {
                double offset = (line - (lines - 1) / 2.0) * 4 / length;
                g2.draw(new Line2D.Double(p1.getX() + dx * offset, p1.getY() + dy * offset,
                        p2.getX() + dx * offset, p2.getY() + dy * offset));
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            Point2D p = places.get(atom);
            if (selectedAtoms.contains(atom) || atom == objectAtPointer) {
                g2.setColor(selectedAtoms.contains(atom) ? new Color(120, 160, 255) : new Color(255, 200, 0));
                g2.fillOval((int) p.getX() - 10, (int) p.getY() - 10, 20, 20);
            }
            String label = atom.getSymbol();
            if (atom.getCharge() != 0) {
                label += (Math.abs(atom.getCharge()) > 1 ? String.valueOf(Math.abs(atom.getCharge())) : "")
                        + (atom.getCharge() > 0 ? "+" : "-");
            }
            if (!"C".equals(label) || mol.getBonds(atom).isEmpty()) {
                int width = g2.getFontMetrics().stringWidth(label);
                if (!selectedAtoms.contains(atom) && atom != objectAtPointer) {
                    g2.setColor(getBackground());
                    g2.fillRect((int) p.getX() - width / 2 - 1, (int) p.getY() - 7, width + 2, 14);
                }
                g2.setColor(atom.isElement() ? Color.BLACK : new Color(0, 110, 0));
                g2.drawString(label, (int) p.getX() - width / 2, (int) p.getY() + 5);
            }
        }
        g2.dispose();
    }

    /**
     * The sketch's editing history.
     */
    public class Editor {

        private final Deque<Molecule> history = new ArrayDeque<Molecule>();

        /**
         * Keeps a snapshot of the molecule, so that the next change can be undone.
         *
         * @param undoable whether to keep the snapshot
         */
        public void historize(boolean undoable) {
            if (undoable) {
                history.push(mol.cloneMolecule());
            }
        }

        /** Gives the sketch back the last snapshot; false when there is none. */
        public boolean undo() {
            if (history.isEmpty()) {
                return false;
            }
            setMol(history.pop());
            return true;
        }
    }
}
