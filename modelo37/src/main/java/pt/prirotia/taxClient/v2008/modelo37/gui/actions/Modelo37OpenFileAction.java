/*
 * Extends OpenFileAction so that reading a file fills the shared declaration model through
 * Modelo37File. Modelo37File also receives the launch values stored at construction.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui.actions;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;
import pt.prirotia.taxClient.v2008.common.gui.actions.NewFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.OpenFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.SaveFileAction;
import pt.prirotia.taxClient.v2008.modelo37.filereader.Modelo37File;

public class Modelo37OpenFileAction extends OpenFileAction {

    private Map initialValues;

    public Modelo37OpenFileAction(Titleable parent, DeclaracaoTreeModel declaracao, SaveFileAction save, NewFileAction newFile, Map initialValues) {
        super(parent, declaracao, save, newFile);
        this.initialValues = initialValues;
    }

    protected void read(Reader reader) throws IOException {
        // A fresh Modelo37File is made for every read. Any IOException it raises propagates
        // unchanged to whoever called read.
        new Modelo37File(_declaracao, initialValues).read(reader);
    }
}
