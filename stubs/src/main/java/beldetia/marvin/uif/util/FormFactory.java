// Stand-in for the sketcher's form utilities (beldetia.marvin.uif.util), which can't be had.
package beldetia.marvin.uif.util;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormSpecs;

/**
 * Column specifications of button bars, handed on to JGoodies.
 */
public class FormFactory {

    public static final ColumnSpec GLUE_COLSPEC = FormSpecs.GLUE_COLSPEC;

    public static final ColumnSpec BUTTON_COLSPEC = FormSpecs.BUTTON_COLSPEC;

    public static final ColumnSpec RELATED_GAP_COLSPEC = FormSpecs.RELATED_GAP_COLSPEC;
}
