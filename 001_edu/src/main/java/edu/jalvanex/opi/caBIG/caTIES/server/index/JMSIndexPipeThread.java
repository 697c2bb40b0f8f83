/*
 * Pulls serialized DocumentImpl objects off an ActiveMQ queue and pushes processed ones onto a
 * shared output queue, as the JMS-backed variant of IndexPipeThread. The constructor only stores
 * the document type and broker URL. initialize must run before fetchUnProcessedDocument or
 * saveProcessedDocument, since it checks those values and then builds, in order, the connection,
 * the session, and the consumer and producer that both depend on that session. finalCleanup closes
 * them in reverse order, and each close step skips a null member, so cleanup still works if
 * initialization stopped part way.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Index pipe thread that reads documents from a JMS queue and sends the
 * processed documents to another JMS queue.
 */
public class JMSIndexPipeThread extends IndexPipeThread
{
  /** Receive timeout in milliseconds. */
  private long jmsTimeOut = Long.valueOf(5000);

  /**
   * Used to derive the name of the input queue; a null value makes initialize fail.
   */
  private      String  DOCUMENT_TYPE;

  private      String  JMS_URL;
  private      Connection connection;
  private      Session session;
  private      MessageConsumer      consumer;
  private      MessageProducer      producer;

  public JMSIndexPipeThread(String documentType, String conceptualIndexPath, String coderResourcePathString, String jmsUrl)
  {
      super(conceptualIndexPath, coderResourcePathString);
      this.DOCUMENT_TYPE = documentType;
      this.JMS_URL = jmsUrl;
      
  }

  @Override
  public void initialize() throws Exception
  {
    checkProperties();
    connectToJms();
    establishJmsSession();
    establishConsumptionQueue();
    establishProductionQueue();
  }
    
  /** 
   * Closes the producer, consumer, session and connection.
   * @throws JMSException 
   */
  @Override
  protected void finalCleanup() throws JMSException
  {
    closeProductionQueue();
    closeConsumptionQueue();
    closeJmsSession();
    disconnectFromJms();
  }

  /**
   * Read only inside connectToJms, so a change takes effect only if made before initialize.
   */
  boolean useAsyncSend = true;
  private void connectToJms() throws JMSException
  {
    ActiveMQConnectionFactory activeMqConnectionFactory = new ActiveMQConnectionFactory(JMS_URL);
    // ActiveMQ deserializes ObjectMessage payloads only from trusted packages; the domain package,
    // the caTIES root and java.util (its dates and collections) are added so getObject can rebuild
    // a DocumentImpl.
    List<String> allowedPackages = new ArrayList<String>(activeMqConnectionFactory.getTrustedPackages());
    allowedPackages.add("java.util");
    allowedPackages.add(DocumentImpl.class.getPackage().getName());
    allowedPackages.add("edu.jalvanex.opi.caBIG.caTIES");
    // With trust-all turned off, only the packages in this list can be deserialized from message
    // bodies.
    activeMqConnectionFactory.setTrustAllPackages(false);
    activeMqConnectionFactory.setTrustedPackages(allowedPackages);
    ConnectionFactory connectionFactory = activeMqConnectionFactory;
    this.connection = connectionFactory.createConnection();
    ((ActiveMQConnection)connection).setUseAsyncSend(useAsyncSend);
    ((ActiveMQConnection)connection).setCopyMessageOnSend(false);
    // Until the connection is started, the consumer created later receives nothing.
    connection.start();
  }
  
  private void disconnectFromJms() throws JMSException
  {
    if(connection != null)
    {
      connection.stop();
      connection.close();
    }
  }

  private void establishJmsSession() throws JMSException
  {
    // Non-transacted session with automatic acknowledgement
    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
  }
  
  private void closeJmsSession() throws JMSException
  {
    if(session != null)
    {
      session.close();
    }
  }

  private void establishConsumptionQueue() throws JMSException
  {
    // Each document type reads its own queue; for example, the type "pathology" gives
    // "PATHOLOGY_INDEXING_QUEUE".
    String consumptionQueryHandle = DOCUMENT_TYPE.toUpperCase() + "_INDEXING_QUEUE";
    Destination destination = session.createQueue(consumptionQueryHandle);
    consumer = session.createConsumer(destination);
  }
  
  private void closeConsumptionQueue() throws JMSException
  {
    if(consumer != null)
    {
      consumer.close();
    }
  }

  private void establishProductionQueue() throws JMSException
  {
    // Every document type sends its results to this one shared queue, unlike the per-type input
    // queue.
    Destination productionQueryHandle = session.createQueue("INDEXING_PROCESSED_QUEUE");

    producer = session.createProducer(productionQueryHandle);
  }
  
  private void closeProductionQueue() throws JMSException
  {
    if(producer != null)
    {
      producer.close();
    }
  }

  public long getJmsTimeOut()
  {
      return jmsTimeOut;
  }

  public void setJmsTimeOut(long jmsTimeOut)
  {
      this.jmsTimeOut = jmsTimeOut;
  }
  
  private void checkProperties() throws Exception
  {
      // Only null is rejected; an empty type would still yield the queue name "_INDEXING_QUEUE".
      if(DOCUMENT_TYPE == null || JMS_URL == null)
      {
          throw(new Exception("The Document Type or JMS URL is not set."));
      }
  }
  
  @Override
  protected DocumentImpl fetchUnProcessedDocument() throws Exception
  {
    DocumentImpl incomingDocument = null;
    // Blocks for at most jmsTimeOut milliseconds (5000 by default) and yields null when nothing
    // arrives. A null return from this method therefore means either that no message came or that
    // the payload was not a DocumentImpl.
    Message incomingMessage = consumer.receive(jmsTimeOut);

    if(incomingMessage != null)
    {
      // Any message that is not an ObjectMessage makes this cast throw, and the exception leaves
      // the method.
      ObjectMessage message = (ObjectMessage)incomingMessage; 
      if(message.getObject() instanceof DocumentImpl)
      {
        incomingDocument = (DocumentImpl)message.getObject();
      }
    }

    return(incomingDocument);
  }

  @Override
  protected void saveProcessedDocument(DocumentImpl document) throws Exception
  {
    // The document is serialized into the message body; with async send enabled, send may return
    // before the broker has stored it.
    ObjectMessage message = session.createObjectMessage(document);
    producer.send(message);
  }
}
