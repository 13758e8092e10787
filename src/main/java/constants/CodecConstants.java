/*
 * Holds a single shared c0_2 constant, NULL_TYPE, created once with the label NULL.
 */
package constants;

import androidx.appcompat.app.c0_2;

public abstract class CodecConstants {
      public static final c0_2 NULL_TYPE = new c0_2(29, "NULL");
}
