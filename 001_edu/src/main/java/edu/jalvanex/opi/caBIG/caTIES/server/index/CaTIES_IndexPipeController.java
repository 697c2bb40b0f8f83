package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataImportMiddleTier;

/**
 * The start of the index pipelines of a node's pipelines folder (IndexPipeController and
 * JMSIndexPipeController): indexes the documents of one document type into the index of
 * caties.lucene.index, generalizing their concepts through the terminology of
 * caties.coder.resource.path, every caties.indexer.sleepsize milliseconds. It takes them from the
 * public database (caties.public.database.*, caties.hibernate.*), or, given JMS, from the queue of
 * their type on the broker of caties.jms.uri, waiting caties.jms.timeout milliseconds for one.
 */
public class CaTIES_IndexPipeController {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("Usage: CaTIES_IndexPipeController <document type> [JMS]");
			return;
		}
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		String indexPath = System.getProperty("caties.lucene.index");
		String coderPath = System.getProperty("caties.coder.resource.path");
		IndexPipeThread pipe;
		if (args.length > 1 && args[1].equalsIgnoreCase("JMS")) {
			JMSIndexPipeThread jmsPipe = new JMSIndexPipeThread(args[0], indexPath, coderPath, System.getProperty("caties.jms.uri"));
			jmsPipe.setJmsTimeOut(Long.parseLong(System.getProperty("caties.jms.timeout", "5000").trim()));
			pipe = jmsPipe;
		} else {
			CaTIES_DataSourceManager dataSourceManager = new CaTIES_DataSourceManager();
			dataSourceManager.setCurrentMode(CaTIES_DataSourceManager.MODE.CLIENT);
			dataSourceManager.setHibernateDialect(System.getProperty("caties.hibernate.dialect"));
			dataSourceManager.setHibernateDriver(System.getProperty("caties.hibernate.driver"));
			dataSourceManager.setHibernateConnectionUrl(System.getProperty("caties.public.database.url"));
			dataSourceManager.setHibernateUserName(System.getProperty("caties.public.database.username"));
			dataSourceManager.setHibernateUserPassword(System.getProperty("caties.public.database.password"));
			pipe = new DatabaseIndexPipeThread(args[0], indexPath, coderPath, new CaTIES_DataImportMiddleTier(dataSourceManager));
		}
		pipe.setSleepDurationInMillis(Long.parseLong(System.getProperty("caties.indexer.sleepsize", "60000").trim()));
		pipe.setName("IndexPipe-" + args[0]);
		pipe.start();
	}
}
