/*
 * A Xerces grammar pool that caches only grammars whose namespace appears in a configured string.
 * A locked pool caches nothing.
 */
package pt.opensoft.xml;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.Grammar;

public class SelectiveXMLGrammarPoolImpl extends XMLGrammarPoolImpl  {

	protected String cacheableNamespaces;
	
	public SelectiveXMLGrammarPoolImpl(String cacheableNamespaces) {
		this.cacheableNamespaces = cacheableNamespaces;
	}
	
	@Override
	public void cacheGrammars(String grammarType, Grammar[] grammars) {
		if (!fPoolIsLocked) {
			for (int i = 0; i < grammars.length; i++) {
				Grammar grammar = grammars[i];
				if (cacheableNamespaces != null) {
					if (grammar.getGrammarDescription().getNamespace() != null) {
						// This is a substring test: with "urn:a urn:b" configured, a grammar for
						// "urn:a" is cached. Grammars without a namespace, or any grammar when the
						// string is null, never are.
						if (cacheableNamespaces.indexOf(grammar.getGrammarDescription().getNamespace()) != -1) {
							putGrammar(grammar);
						}
					}
				}
			}
		}
	}
	
}
