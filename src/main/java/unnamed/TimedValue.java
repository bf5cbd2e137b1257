package unnamed;

/**
 * A timed event.
 */
public final class TimedValue
{
	/**
	 * timestamp of event
	 */
	public long time = 0;
	/**
	 * value of event
	 */
	public Object value = null;
	/**
	 * Return string summary of timed event.
	 * @return String
	 */
	public final String toString()
		{ return ""+time+":"+value; }
}
