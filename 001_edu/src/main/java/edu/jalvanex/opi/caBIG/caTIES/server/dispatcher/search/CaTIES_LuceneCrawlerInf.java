package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

/**
 * A Lucene search that answers dispatcher commands in process: a command wrapper in, the reply
 * wrapper out.
 */
public interface CaTIES_LuceneCrawlerInf {

	public String processCommand(String command);
}
