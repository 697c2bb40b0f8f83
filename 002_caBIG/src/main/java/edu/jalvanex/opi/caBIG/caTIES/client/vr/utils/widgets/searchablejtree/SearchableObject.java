package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree;

/**
 * Contract for the user object of every node searched by JTreeSearchComponent. Each search resets
 * the match flag on every node it visits, so the flag reflects only the most recent search that
 * reached that node.
 */
public interface SearchableObject
{
    /**
     * The method which indicates whether this SearchableObject
     * was part of a search result or not.<br><br>
     * <code>true</code> means success<br>
     * <code>false</code> means failure<br><br>
     * Useful to indicate search matches in a JTree - and is used
     * by the SearchableTreeCellRenderer.
     *
     * @return <code>true</code> if this SearchableObject was part
     *      of a search result<br><code>false</code> otherwise.
     * @see   SearchableTreeCellRenderer
     */
    public boolean isSearchMatch();

    /**
     * This method is called by the class performing the search
     * to indicate the success or failure of matching the string.
     * @param matchStatus   <code>true</code> mean success,
     *      <code>false</code> means failure
     * @see edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.SearchableTreeCellRenderer
     */
    public void setSearchMatch(boolean matchStatus);

    /**
     * Applies to classes embedding this interface
     * when performing a search or filter this method is
     * called to obtain a String to compare to the search
     * constraint.
     * @return the String to be filtered (checked for search constraint)
     */
    public String getSearchableText();
}
