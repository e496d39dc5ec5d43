package com.pribevio.rbloois.collections;

import com.pribevio.rbloois.NotImplementedException;
import com.pribevio.rbloois.util.Assert;

import java.lang.reflect.Array;
import java.util.ListIterator;

/**
 * Implementation of ListIterator that iterates juat
 * like an ArrayList, but will accept any array as constructor 
 * (ie. not only arrays of Object).<br>
 * If the constructor was not given an array, an 
 * {@link com.pribevio.rbloois.util.AssertionFailure}
 * will be thrown.
 * add, hasPrevious, nextIndex, previous, previousIndex, remove and
 * set all are <code>// NOT IMPLEMENTED</code>.
 */
public class ArrayListIterator implements 
	ListIterator<Object>
{
	protected Object array;
	protected int pos;
	protected int size;
	
	/** Constructor
	 * @param array to iterate through
	 * @exception AssertionFailure if array is not an array  
	 */
	public ArrayListIterator(Object array)
	{
		// Reflection through Array lets primitive arrays such as int[] be iterated as well as
		// Object[]; a null argument throws NullPointerException before the check.
		Assert.check(array.getClass().isArray(),
				"given object should be an array");
		this.array = array;
		pos = 0;
		// The length is read once; an array's length cannot change afterwards.
		size = Array.getLength(array);
	}

	// NOT IMPLEMENTED
	public void add(Object o)
	{
		throw new NotImplementedException();
	}
	
	// implements Iterator and ListIterator
	public boolean hasNext(){return(pos < size);}
	// NOT IMPLEMENTED
	public boolean hasPrevious()
	{
		throw new NotImplementedException();
	}
	
	/** 
	 * Returns next element in array sequence.
	 * @exception ArrayIndexOutOfBoundsException if end has been reached
	 */
	public Object next()
	{
		// Primitive elements come back boxed, e.g. Integer for int[]. pos is advanced even when
		// Array.get throws past the end, so callers should test hasNext first.
		return(Array.get(array, pos++));
	}

	// NOT IMPLEMENTED
	public int nextIndex()
	{
		throw new NotImplementedException();
	}
	// NOT IMPLEMENTED
	public Object previous()
	{
		throw new NotImplementedException();
	}
	// NOT IMPLEMENTED
	public int previousIndex()
	{
		throw new NotImplementedException();
	}
	// NOT IMPLEMENTED
	public void remove()
	{
		throw new NotImplementedException();
	}
	// NOT IMPLEMENTED
	public void set(Object o)
	{
		throw new NotImplementedException();
	}
}
