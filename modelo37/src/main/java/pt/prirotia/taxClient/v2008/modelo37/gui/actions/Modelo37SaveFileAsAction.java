/*
 * Gives SaveFileAsAction its Modelo 37 format: write serialises the inherited _declaracao through
 * Modelo37File, and the Titleable parent goes to the base class together with the declaration.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui.actions;

import java.io.IOException;
import java.io.Writer;

import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;
import pt.prirotia.taxClient.v2008.common.gui.actions.SaveFileAsAction;
import pt.prirotia.taxClient.v2008.modelo37.filereader.Modelo37File;

public class Modelo37SaveFileAsAction extends SaveFileAsAction {

    public Modelo37SaveFileAsAction(Titleable parent, DeclaracaoTreeModel declaracao) {
        super(parent, declaracao);
    }

    protected void write(Writer writer) throws IOException {
        new Modelo37File(_declaracao).write(writer);
    }
}
