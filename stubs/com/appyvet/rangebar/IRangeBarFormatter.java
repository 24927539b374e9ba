// Stand-in for IRangeBarFormatter of material-range-bar (com.appyvet:materialrangebar), written for this
// project because the library is not served.
package com.appyvet.rangebar;

/** Turns a pin value into the text shown on the pin. */
public interface IRangeBarFormatter {

    String format(String value);
}
