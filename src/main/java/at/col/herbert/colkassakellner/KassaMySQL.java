/*
 * Declares an empty class with no fields, constructors or methods.
 */
package at.col.herbert.colkassakellner;

public class KassaMySQL {
}
