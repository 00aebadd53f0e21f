package pt.opensoft.proc;

import java.util.Map;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * An {@link IBatchProcessor} is capable of interfacing with the use in order for
 * it to be possible to execute it in a {@link BatchProcessor}.
 */
public interface IBatchProcessor
{

	/**
	 * Returns the {@link Parameters} to be used in this processo.
	 *
	 * @return processo parameters
	 */
	public abstract Parameters getProcessosParameters();

	/**
	 * Returns the names ( resourceId ) of the Resources to be used in this processo.
	 *
	 * @return resource names
	 */
	public abstract String[] getResourcesNames();

	/**
	 * Executes the specified processo.
	 *
	 * @param resources
	 * @param logger
	 * @throws Exception
	 */
	public abstract void process(Map resources, Logger logger) throws Exception;
}
