import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;

/**
 * Sends one request to the JTS server named by the arguments (host, port), reads its status field
 * and walks the names of its documents. Against the stand-in server the reply is the request.
 */
public class DmsExample {

	public static void main(String[] args) throws Exception {
		String strHost = args.length > 0 ? args[0] : "localhost";
		int nPort = args.length > 1 ? Integer.parseInt(args[1]) : 3333;
		String strInXML = "<Response><Status>0</Status><Documents>"
				+ "<Document><Name>contract.pdf</Name></Document>"
				+ "<Document><Name>invoice.pdf</Name></Document>"
				+ "</Documents></Response>";

		String strOutXML = DMSCallBroker.execute(strInXML, strHost, nPort, 0);
		DMSXmlResponse response = new DMSXmlResponse(strOutXML);
		System.out.println("Status: " + response.getVal("Status"));

		DMSXmlList list = response.createList("Documents", "Document");
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			System.out.println("Document: " + list.getVal("Name"));
		}
	}
}
