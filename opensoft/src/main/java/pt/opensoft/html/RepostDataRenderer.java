package pt.opensoft.html;

import java.util.Iterator;
import java.util.List;

import pt.opensoft.msg.Request;

/**
 * Renderer que cria um formularo HTML a partir do Request do cliente para
 * repassar dados Ž aplicaÁ„o
 */
public class RepostDataRenderer extends HtmlRenderer {

  /**
   * 
   * @param repostRequest
   *          Request que contŽm os dados do cliente
   * @param formName
   *          Nome do form que ser‡ criado
   * @return Texto em HTML com o form para duplicar no cliente.
   */
  public String render(Request repostRequest, String formName) {
    return render(repostRequest, formName, null);
  }

  /**
   * 
   * @param repostRequest
   *          Request que contŽm os dados do cliente
   * @param formName
   *          Nome do form que ser‡ criado
   * @param botao
   *          HTML a incluir no fim do form, ou null
   * @return Texto em HTML com o form para duplicar no cliente.
   */
  public String render(Request repostRequest, String formName, String botao) {
    // A null request yields an empty string, not an empty form.
    if (repostRequest == null)
      return "";

    // The form posts back to the request's own REQUEST_URI. Name and action are escaped so a quote
    // or angle bracket cannot close the attribute.
    text("<form name=\"" + escapeAttribute(formName) + "\" action=\""
        + escapeAttribute(repostRequest.getString("REQUEST_URI")) + "\" method=\"POST\">");
    List valueNames = repostRequest.getNames();

    Iterator iterator = valueNames.iterator();
    while (iterator.hasNext()) {
      String valueName = (String) iterator.next();
      // REQUEST_URI is already the form action, so it is not repeated as a hidden field.
      if ("REQUEST_URI".equals(valueName)) {
        continue;
      }
      this.inputHidden(valueName, repostRequest.getString(valueName));
    }

    if (botao != null) {
      text(botao);
    }
    text("</form>");
    return reset();
  }

  /**
   * A null value becomes an empty attribute. For example, a"b becomes a&quot;b.
   */
  private static String escapeAttribute(String value) {
    if (value == null)
      return "";
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
