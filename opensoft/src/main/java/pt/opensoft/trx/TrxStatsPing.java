/*
 * Answers a ping with "OK" and the all-transactions timing line, or a line of zeros when there is
 * no such entry.
 */
package pt.opensoft.trx;

import pt.opensoft.http.HtmlResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public class TrxStatsPing extends Transaction {
	public static final String TRX_NAME = "TrxStatsPing";

	public TrxStatsPing(String appName) {
		super(appName, TRX_NAME);
	}

	protected Response process(Request request) throws Exception {
		// "STATS" is the name a TrxStats built without arguments gives its all-transactions entry,
		// whose key has no transaction part.
		TrxStats.TrxStatsEntry stats = Transaction.getTrxStats().getStats("STATS", null);

		if (stats == null) {
			return new HtmlResponse("OK " + "[STATS ] [MIN:MED:MAX:COUNT] 0:0:0:0");
		}

		// The concatenation calls toString, whose division by the count can throw here.
		try {
			return new HtmlResponse("OK " + stats);
		} catch (ArithmeticException e) {
			// An entry just reset to a zero count has no samples either; replies with zeros.
			return new HtmlResponse("OK " + "[STATS ] [MIN:MED:MAX:COUNT] 0:0:0:0");
		}
	}

	protected InvalidRequest validate(Request request) throws Exception {
		return null;
	}

	protected Response render(Request request, InvalidRequest invalidRequest) throws Exception {
		return null;
	}

	public Response renderNotLoggedIn(Request request, String appName, String trxName) throws Exception {
		return null;
	}
}
