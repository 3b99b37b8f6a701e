// Stand-in for the maker's checker library (beldetia.checkers.util), which can't be had.
package beldetia.checkers.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of atom labels, written as one text with the labels separated by
 * commas and/or spaces.
 */
public class AtomLabels {

    private final List<String> labels;

    private AtomLabels(List<String> labels) {
        this.labels = Collections.unmodifiableList(labels);
    }

    /** Reads the labels of the text; empty labels are dropped. A null text gives no labels. */
    public static AtomLabels parse(String text) {
        List<String> labels = new ArrayList<String>();
        if (text != null) {
            for (String label : text.split("[,\\s]+")) {
                if (!label.trim().isEmpty()) {
                    labels.add(label.trim());
                }
            }
        }
        return new AtomLabels(labels);
    }

    /** Returns the labels; the list can't be changed. */
    public List<String> getList() {
        return labels;
    }

    public boolean contains(String label) {
        return labels.contains(label);
    }

    /** Returns the labels joined by commas, empty when there is none. */
    @Override
    public String toString() {
        return String.join(",", labels);
    }
}
