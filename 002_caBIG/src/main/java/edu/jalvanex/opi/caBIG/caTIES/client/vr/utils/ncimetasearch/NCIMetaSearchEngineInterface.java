package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

/**
 * Common interface of the NCI search engine services.
 */
public interface NCIMetaSearchEngineInterface {
    /** The maximum number of concepts returned by the search Engine */
    public final static int DEFAULT_LIMIT = 10;

    /**
     * Set the limit for the maxiumum number of results returned.
     * @param limit int
     */
    public void setLimit(int limit);

    /**
     *
     * @param phrase String
     * @return Object[]
     */
    public Object[] search(String phrase);
}
