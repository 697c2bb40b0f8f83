/*
 * Typed value access for custom form controls; setValue signals refusal with false.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms;

public interface IFormFieldEditor< T >
{
	boolean setValue( T t );
	
	T getValue();
}
