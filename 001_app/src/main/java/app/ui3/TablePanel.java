package app.ui3;

import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.Palette;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel za tabelu.
 */
public class TablePanel extends JPanel implements TableModelListener {
	private static final long serialVersionUID = 1L;
	
	/** Opcioni naslov centralnom panelu. */
	private String borderTitle;

	/** Naslov tabele. */
	private String title;
	
	/** Centralni panel sadrzi tabelu i naslov. */
	public JPanel contentPanel;
	
	/** Model tabele. */
	public RecordTableModel model;
	
	/** Tabela. */
	public JTable table;

	/** Skrol pane oko tabele. */
	public JScrollPane scrollPane;
	
	/** Grupa komponenti za pretragu. */
	public JPanel searchBar;
	/** Labela za pretragu. */
	public JLabel searchLabel;
	/** Polje za kucanje pretrage. */
	public JTextField searchField;

	/**
	 * Konstruktor.
	 */
	public TablePanel(String title, String borderTitle, RecordTableModel model, boolean searchable) {
		this.title = title;
		this.borderTitle = borderTitle;
		this.model = model;
		buildUi(searchable);
	}
		
	/**
	 * Izgradnja korisnickog interfacea.
	 */
	private void buildUi(boolean searchable) {
		setBackground(Palette.color(1));
		setLayout(new BorderLayout());
		setFocusable(false);
		
		// Centralni panel
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBackground(Palette.color(1));
		
		if (searchable) {
			searchBar = new JPanel();
			searchBar.setLayout(new BorderLayout());
			searchBar.setBackground(Palette.color(1));
		
			searchLabel = ComponentFactory.createLabel("Pretraga: ");
			searchBar.add(searchLabel, BorderLayout.WEST);
			
			searchField = ComponentFactory.createTextField();
			searchBar.add(searchField, BorderLayout.CENTER);

			contentPanel.add(searchBar, BorderLayout.NORTH);
			
			// Na taster ENTER trazi sledeci red koji sadrzi uneti tekst.
			searchField.addKeyListener(ActionFactory.keyListener((event) -> {
				// Enter with non-empty text searches for the next match; the check uses the '\n'
				// key character.
				if ((event.getKeyChar() == '\n') && (searchField.getText().length() > 0)) {
					findMatchingRow(searchField.getText());
				}
			}));
		}
		
		// Tabela
		table = new JTable();
		table.setModel(model);
		table.setDragEnabled(false);
		// With column reordering off, view and model column indexes stay equal, which the width
		// loop and the search rely on.
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setDefaultRenderer(new PlainCellRenderer());
		
		for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
			int width = model.getColumnWidth(columnIndex);
			// A width of zero or less keeps JTable's default width for that column.
			if (width > 0) {
				table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
			}
		}
		
		// Renderer za kolone po tipu podataka. 
		table.setDefaultRenderer(Integer.class, new ModelCellRenderer(model)); 
		table.setDefaultRenderer(Double.class, new ModelCellRenderer(model));
		table.setDefaultRenderer(String.class, new ModelCellRenderer(model));

		// Any model change refreshes the table through Browser.refresh.
		model.addTableModelListener(this);
		
		scrollPane = ComponentFactory.createScrollPane(table);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		add(contentPanel, BorderLayout.CENTER);
		
		// Okvir oko centralnog panela sa naslovom datog panela
		setHeader(borderTitle);
	}

	@Override
	public void tableChanged(TableModelEvent event) {
		Browser.refresh(table);
	}	

	public String getTitle() {
		return title;
	}
	
	/**
	 * Postavlja tekst naslova oko centralnog panela.
	 */
	public void setHeader(String title) {
		// A null title removes the border; otherwise the text is padded with one space on each
		// side.
		if (title != null) {
			contentPanel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
		} else {
			contentPanel.setBorder(null);
		}
	}
	
	// Pokusava da pronadje red u tabeli koji sadrzi dati tekst, pocevsi od reda posle selektovanog. Ako ne uspe, ne radi nista. 
	private void findMatchingRow(String searchText) {
		searchText = searchText.toLowerCase();
		if (table.getRowCount() == 0) {
			return;
		}
		int selectedRow = table.getSelectedRow();
		// With no selection the start is the last row, so the search begins at row 0. Example:
		// with 5 rows, start 4 gives (4+1)%5 = 0.
		int startRow = (selectedRow == -1) ? table.getRowCount() - 1 : selectedRow;
		int row = startRow;
		// Visits every row once, wrapping past the end, so the selected row itself is checked
		// last.
		do {
			row = (row + 1) % table.getRowCount();
			for (int column = 0; column < table.getColumnCount(); column++) {
				Object valueObj = table.getValueAt(row, column);
				// Only String cell values are matched, as a case-insensitive substring; numbers
				// are never found.
				if (valueObj != null && (valueObj instanceof String)) {
					String value = ((String)valueObj);
					if (value.toLowerCase().indexOf(searchText) != -1) {
						table.setRowSelectionInterval(row, row);
						Rectangle r = table.getCellRect(row, 0, true);
						table.scrollRectToVisible(r);
						return;
					}
				}
			}
		} while (row != startRow);
	}
}
