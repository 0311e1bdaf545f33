/*
 * A view's interface, giving back the DocumentView it belongs to.
 */
package pk.org.w3c.dom.views;

public interface AbstractView {

    public DocumentView getDocument();
}
