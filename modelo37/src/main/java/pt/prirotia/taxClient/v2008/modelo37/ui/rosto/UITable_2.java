/*
 * Shows and edits the year field of Modelo 37's cover page as a drop-down of nine years, 2012 down
 * to 2004, preceded by a null entry. The constructor creates the field, lays it out centred on a
 * grid, loads it from the Table_2 record through updateView, and only then attaches listeners.
 * updateData copies the selected year back as a short, or clears the record's presence flag when
 * nothing is chosen; updateView does the reverse.
 */
package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_2;
import pt.opensoft.swing.base.DropDown_Field;

/**
 * Table for Modelo 37 - Rosto (UI Layer).
 * 
 * Fields:
 * [Q02] Ano
 */
public class UITable_2 extends pt.opensoft.swing.base.UITable
{
    
    protected Table_2 data;
    
    public DropDown_Field fQ02_Ano;

    
    /**
     * Public constructor.
     */
    public UITable_2 (pt.opensoft.swing.base.Form parent, Table_2 data, boolean readOnlyFlag)
    {
        super(parent, " Ano ", " 2 ");
        
        this.data = data;
        
        // Initialize all fields
        initializeFields(readOnlyFlag);
        
        
        // The field must already exist at this point, because the layout below reads
        // fQ02_Ano.label, num and component.
        this.setLayout(new BorderLayout());
        
        
        // Header
        this.add(buildHeader(), BorderLayout.NORTH);
        
        
        // Main section
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new LineBorder(Color.BLACK));
        
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        
        mainPanel.setLayout(new GridBagLayout());
        
        
        
        // Empty labels in columns 0 and 2 carry horizontal weight 1.0 and the field's column 0.0,
        // so spare width is split between the two sides and the field stays centred.
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // Label, number and drop-down are grouped in one inner grid so they share the single
        // centre cell of mainPanel side by side.
        JPanel fQ02Aux = new JPanel();
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(fQ02Aux, c);
        
        fQ02Aux.setLayout(new GridBagLayout());
        setConstraints(c, 0, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ02Aux.add(fQ02_Ano.label, c);
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ02Aux.add(fQ02_Ano.num, c);
        setConstraints(c, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ02Aux.add(fQ02_Ano.component, c);
        
        addFocusHook("fQ02_Ano", fQ02_Ano.getFocusableComponent());

        
        setConstraints(c, 2, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // A filler in row 1 with vertical weight 1.0 takes any extra height, keeping the field's
        // row at the top.
        setConstraints(c, 0, 1, 1, 1, 1.0D, 1.0D);
        mainPanel.add(new JPanel(), c);
        
        
        this.add(mainPanel);
        // End of Main section
        
        
        
        fillDependencies();
        
        updateView();
        
        // Listeners are attached after updateView, so loading the stored year into the drop-down
        // happens before this table is registered for its action events.
        addListeners();
    }

    
    /**
     * Initialize all the fields.
     */
    protected void initializeFields(boolean readOnlyFlag)
    {
        fQ02_Ano = new DropDown_Field("Ano", "2 ");
        fQ02_Ano.setSize(4);
        {
            	// The null choice is added first, ahead of every year, giving the list an entry
            	// with no year.
            	fQ02_Ano.addStringChoice(null, null);
	
            	// Years are added as shorts in descending order, the same type that getShortValue
            	// and setShortValue use in updateData and updateView.
            	fQ02_Ano.addShortChoice((short) 2012, null);
	
            	fQ02_Ano.addShortChoice((short) 2011, null);
	
            	fQ02_Ano.addShortChoice((short) 2010, null);
	
            	fQ02_Ano.addShortChoice((short) 2009, null);
	
            	fQ02_Ano.addShortChoice((short) 2008, null);
	
            	fQ02_Ano.addShortChoice((short) 2007, null);
	
            	fQ02_Ano.addShortChoice((short) 2006, null);
	
            	fQ02_Ano.addShortChoice((short) 2005, null);
	
            	fQ02_Ano.addShortChoice((short) 2004, null);
	
            }

    }
    
    /**
     * Add listeners to all the fields.
     */
    protected void addListeners()
    {
        // A drop-down reports selections as action events, so this table listens for actions,
        // handled in actionPerformed, rather than focus.
        fQ02_Ano.addActionListener(this);
        
    }
    
    /**
     * Update the data with the values in the UI fields.
     */
    protected final void updateData()
    {
        // An empty field only clears hasFQ02_Ano and leaves whatever year the record held; a
        // chosen year such as 2010 goes to the setter as the short 2010.
        if (!fQ02_Ano.isEmpty())
        {
            data.setFQ02_Ano(fQ02_Ano.getShortValue());
        }
        else
        {
            data.hasFQ02_Ano = false;
        }
        
    }
    
    /**
     * Update all the crossbindings between fields of different tables.
     */
    protected void updateCrossBindings()
    {
        updateCrossBindings(null);
    }

    /**
     * Update all the crossbindings between fields of different tables.
     * 
     * @param component
     *            The component causing the cross-binding update.  
     */
    protected void updateCrossBindings(JComponent component)
    {

        
    }    
    
    /**
     * Update the UI fields with the values in the data.
     */
    protected final void updateView()
    {
        if (data != null)
        {
            
            // The presence flag, not the stored value, decides between selecting the record's year
            // and resetting the drop-down.
            if (data.hasFQ02_Ano)
            {
                fQ02_Ano.setShortValue(data.getFQ02_Ano());
            }
            else
            {
                fQ02_Ano.reset();
            }
            
            
            
        }
        else
        {
            return;
        }

        
    }
    
    /**
     * Apply all validations and behaviour to this table.
     */
    protected final void applyValidationsAndBehaviour()
    {
        
    }
    
    /**
     * Fill all dependencies between tables in the table's data.
     */
    void fillDependencies() 
    {

    }
    
    
    
    public Object getData()
    {
        return this.data;
    }
    
    /**
     * The cast fails for any object that is not a Table_2 or null; the drop-down does not change
     * here and shows the new record only once updateView runs.
     */
    public void setData(Object newData)
    {
        this.data = (Table_2)newData;
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);


    }
    
    
}
