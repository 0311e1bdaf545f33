/*
 * The counterpart of AbstractView: a document returns its default view.
 */
package pk.org.w3c.dom.views;

public interface DocumentView {

    public AbstractView getDefaultView();
}
