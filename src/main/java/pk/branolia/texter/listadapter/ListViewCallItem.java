/*
 * Declares an empty class with no fields or methods.
 */
package pk.branolia.texter.listadapter;

public class ListViewCallItem {
}
