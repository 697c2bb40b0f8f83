package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher;

import org.jdom.Document;

/**
 * Classes implementing this interface process command
 * documents, such as Lucene search requests, and return
 * the resulting document.
 */
public interface CaTIES_CommandProcesser 
{
	
	/**
	 * Implementations may fill in and return the same document they receive.
	 */
	public Document process(Document command);
	
	public void setLuceneIndexLocation(String indexLocation);
	
}
