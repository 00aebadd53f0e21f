/*
 * Shows the opening notice of the rosto as an HTML panel inside the Inicio table and makes the
 * table grow taller as it gets narrower. Quadro0Pane loads the notice page and turns action links
 * into F1 or F2 key presses posted on the event queue. The constructor measures the pane's
 * preferred size once, and getPreferredSize scales that height by the ratio of the initial width
 * to the current width.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import pt.prirotia.taxClient.v2008.common.gui.HtmlLinksPanel;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_Inicio;
import pt.opensoft.swing.Util;
import pt.opensoft.swing.base.Form;

/**
 * Form para dados do Registo de Inicio
 * Redefine o metodo {@link java.awt.Component#getPreferredSize()} para que
 * a altura acompanhe a largura disponivel para o texto.
 * 
 * @see java.awt.Component
 */
public class EnhancedUITable_Inicio extends UITable_Inicio
{

	class Quadro0Pane extends HtmlLinksPanel
	{
		private static final String ACTION_PROTOCOL = "action://";

		private static final String AJUDA_PREENCHIMENTO_ACTION = "ajuda";

		private static final String AJUDA_TEMAS_ACTION = "temas";

		public Quadro0Pane() throws IOException
		{
			super("");
		
			setEditable(false);
			
			StyleSheet css = new StyleSheet();
			// The stylesheet is imported only when java.version is not exactly "1.6.0"; on that
			// version the pane keeps an empty StyleSheet.
			if (!System.getProperty("java.version").equals("1.6.0"))
				css.importStyleSheet(Util.class.getResource("/v2008/Modelo37/ajuda/ajudaPF.css"));
		
			HTMLEditorKit edtKit = new HTMLEditorKit();
			edtKit.setStyleSheet(css);
			setEditorKit(edtKit);
			setDocument(new HTMLDocument(css));
			
			setText(Util.getHtmlText(this, "/v2008/Modelo37/ajuda/Rosto/alerta_Rosto.htm"));
			setBackground(UIManager.getColor("ScrollBar.background"));
		}

		/**
		 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
		 */
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			boolean eventProcessed = false;
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				String desc = e.getDescription();
				if (desc.startsWith(ACTION_PROTOCOL))
				{
					if (AJUDA_PREENCHIMENTO_ACTION.equalsIgnoreCase(desc.substring(ACTION_PROTOCOL.length())))
					{
						simulateKeyPressed(KeyEvent.VK_F1);
						eventProcessed = true;
					} else if (AJUDA_TEMAS_ACTION.equalsIgnoreCase(desc.substring(ACTION_PROTOCOL.length())))
					{
						simulateKeyPressed(KeyEvent.VK_F2);
						eventProcessed = true;
					}
				}
			}
			if (!eventProcessed)
				super.hyperlinkUpdate(e);
		}

		/**
		 * Simula o disparo de uma tecla, por soh a colocar na queue de eventos
		 * 
		 * @param keyCode keyCode da tecla a simular
		 */
		private void simulateKeyPressed(int keyCode)
		{
			EventQueue q = getToolkit().getSystemEventQueue();
			// The key press is posted rather than dispatched, so it is delivered later on the
			// event thread, with this pane as source and no modifiers.
			q.postEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, (char) keyCode));
		}
	}

	private Dimension initialTextLbSize;
	
	public EnhancedUITable_Inicio(Form parent, Table_Inicio data, boolean readOnlyFlag)
	{
		super(parent, data, readOnlyFlag);
		JPanel main = new JPanel();
		main.setBorder(new LineBorder(Color.BLACK));
		main.setLayout(new BorderLayout());
		Component msgPane;
		try
		{
			msgPane = new Quadro0Pane();
		} catch (IOException e)
		{
			// If the notice cannot be loaded, the panel shows an empty label instead, so
			// construction does not fail.
			msgPane = new JLabel();
		}
		// Measured before the pane is laid out; getPreferredSize uses it as the reference width
		// and height.
		initialTextLbSize = msgPane.getPreferredSize();
		main.add(new JLabel("           "), BorderLayout.EAST);
		main.add(msgPane, BorderLayout.CENTER);
		main.add(new JLabel("           "), BorderLayout.WEST);
		add(main, BorderLayout.CENTER);
		updateView();
	}

	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		int height;
		if (getSize().getWidth() != 0)
		{
			// Example: a reference size of 600 by 100 and a current width of 300 give 100 * (600 /
			// 300) = 200, unless the superclass prefers a greater height.
			height = (int) Math.max(initialTextLbSize.getHeight() * 
				(initialTextLbSize.getWidth() / getSize().getWidth()), super
					.getPreferredSize().getHeight());
		} else //Ainda nao esta visivel, deixar tal como ta
		{
			height = (int) super.getPreferredSize().getHeight();
		}
		return new Dimension((int) super.getPreferredSize().getWidth(), height);
	}
	
}
