/*
 * Client-side OGSA-DAI activity with one string input and one output, named by the ActivityName
 * that the dispatcher passes in. The dispatcher adds the serialized command as a literal input and
 * connects the single output to a delivery activity. After the synchronous request runs, it reads
 * the reply with hasNextOutput and nextOutput.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import uk.org.ogsadai.activity.ActivityName;
import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.SingleActivityOutput;
import uk.org.ogsadai.client.toolkit.activity.ActivityInput;
import uk.org.ogsadai.client.toolkit.activity.BaseActivity;
import uk.org.ogsadai.client.toolkit.activity.SimpleActivityInput;
import uk.org.ogsadai.client.toolkit.activity.SimpleActivityOutput;
import uk.org.ogsadai.client.toolkit.exception.ActivityIOIllegalStateException;
import uk.org.ogsadai.client.toolkit.exception.DataSourceUsageException;
import uk.org.ogsadai.client.toolkit.exception.DataStreamErrorException;
import uk.org.ogsadai.client.toolkit.exception.UnexpectedDataValueException;
import uk.org.ogsadai.data.StringData;

/**
 * dispatchs messages to and from caTIES mid ties.
 */
public class CaTIES_DispatcherClient extends BaseActivity
{
	public static final ActivityName DEFAULT_ACTIVITY_NAME = new ActivityName("secureDispatcher");


	private ActivityInput mInput = new SimpleActivityInput("input");

	private ActivityOutput mOutput = new SimpleActivityOutput("output");


	public CaTIES_DispatcherClient(ActivityName activityName) 
	{
		super(activityName);
	}



	/**
	 * Each call appends one string value to the input "input".
	 */
	public void addInput(String name) 
	{
		mInput.add(new StringData(name));
	}


	/**
	 * An alternative to literal values: the input is fed from another activity's output.
	 */
	public void connectInput(SingleActivityOutput output) 
	{
		mInput.connect(output);
	}


	/**
	 * Exposes the first single output so that a downstream activity can connect to it.
	 */
	public SingleActivityOutput getOutput() 
	{
		return mOutput.getSingleActivityOutputs()[0];
	}

	/**
	 * Reads through the output's value iterator, so it is meaningful only after the request has
	 * executed.
	 */
	public  boolean hasNextOutput() 
		throws DataStreamErrorException, UnexpectedDataValueException, DataSourceUsageException 
		{
		return mOutput.getDataValueIterator().hasNext();
		}
	
	public String nextOutput() 
		throws DataStreamErrorException, UnexpectedDataValueException, DataSourceUsageException 
	{
		return mOutput.getDataValueIterator().nextAsString();
	}



	/**
	 * Provide the one input and the one output to the base class.
	 */
	protected ActivityInput[] getInputs() 
	{
		return new ActivityInput[]{ mInput };
	}


	protected ActivityOutput[] getOutputs() 
	{
		return new ActivityOutput[]{ mOutput };
	}



	/**
	 * Empty, so the input and output state is never checked before a request is built.
	 */
	protected void validateIOState() throws ActivityIOIllegalStateException 
	{
	}

}
