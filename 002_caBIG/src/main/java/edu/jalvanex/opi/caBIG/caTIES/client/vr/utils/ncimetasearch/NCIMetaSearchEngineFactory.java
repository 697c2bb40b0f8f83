package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

/**
 * A Factory that returns an NCIMetaSearchEngineInterface implementation.
 * Multiple MetaSearch engine services are merged into a common interface.
 */
public class NCIMetaSearchEngineFactory {
    public static final int NCIMETATHESAURUS_SERVICE = 1;
    public static final int GRID_SERVICE = 3;
    public static final int NCITHESAURUS_SERVICE = 4;

    public NCIMetaSearchEngineFactory() {
    }

    /**
     * Returns a new engine for one of the constants above; any other kind, including 2, yields
     * null, so callers must check the result.
     */
    public NCIMetaSearchEngineInterface newNCIMetaSearchEngine(int searchEngineKind) {
        NCIMetaSearchEngineInterface result = null;
        switch (searchEngineKind) {
        case NCIMETATHESAURUS_SERVICE:
            result = new NCIMetaSearchEngineMetaThesaurusService();
            break;
        case NCITHESAURUS_SERVICE:
            result = new NCIMetaSearchEngineThesaurusService();
            break;
        case GRID_SERVICE:
            result = new NCIMetaSearchEngineGridService();
            break;
        default:
            // @todo need to fix this so that there is some sort of exception
            // passed out of this class...
            break;
        }
        return result;
    }
}
