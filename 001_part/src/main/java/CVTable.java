import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CVTable extends JPanel {
    private boolean DEBUG = false;

    public CVTable(Object[][] rowData) {
        // One row with any number of columns, so the single scroll pane fills the whole panel.
        super(new GridLayout(1, 0));

        String[] columnNames = { "Index", "CenterX", "CenterY", "Vote" };
        JTable table = new JTable(rowData, columnNames);

        //Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(table);

        //Add the scroll pane to this panel.
        add(scrollPane);
    }

}
