/*
 * Subclass of the rosto record whose three-argument writeTo has an empty body, so writing through
 * it adds nothing to the writer; reading is inherited unchanged.
 */
package pt.prirotia.taxClient.v2008.modelo37.opensoftreader;

import java.util.Map;

import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.opensoft.io.VariableSizeWriter;

public class Modelo37OpensoftRegisto_Rosto_Full
extends Modelo37OpensoftRegisto_Rosto
{
	// Writes nothing for the full record
	public void writeTo(VariableSizeWriter writer, Rosto form,
		Map fileData)
	{
	}
}
