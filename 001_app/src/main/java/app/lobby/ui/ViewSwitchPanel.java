/*
 * Two buttons switch a TablePanel's centre area between its info panel and its chat panel, greying
 * the inactive button and remembering which one is selected.
 */
package app.lobby.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;

import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.ui4.ComponentFactory;

class ViewSwitchPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	private TablePanel sala;
	
	private JButton infoButton;
	private JButton auctionButton;
	private JButton selectedButton;

	/**
	 * Konstruise novi ViewSwitchPanel za zadatu salu.
	 * 
	 * @param sala Panel sale.
	 */
	public ViewSwitchPanel(TablePanel sala) {
		this.sala = sala;
		
		infoButton = ComponentFactory.createButton(ActionFactory.action("Info", this::showInfoPanel));
		auctionButton = ComponentFactory.createButton(ActionFactory.action("Licitacija", this::showAuctionPanel));
		add(infoButton);
		add(auctionButton);

		// Info starts marked as selected, although the constructor itself shows no panel.
		selectedButton = infoButton;
	}

	/**
	 * Enable/disable auction panel.
	 */
	public void disableAuction() {
		// Disabling the auction button forces the view back to info.
		auctionButton.setEnabled(false);
		selectInfo();
	}
	public void enableAuction() {
		auctionButton.setEnabled(true);
		selectAuction();
	}
	
	public void selectInfo() {
		// doClick runs the button's action, showInfoPanel. It is skipped when info is already
		// selected, so repeated calls do not rebuild the centre area.
		if (selectedButton != infoButton) {
			infoButton.doClick();
		}
	}
	public void showInfoPanel() {
		infoButton.setForeground(Color.BLACK);
		auctionButton.setForeground(Color.GRAY);
		selectedButton = infoButton;
		showPanel(sala.infoPanel);
	}
	
	public void selectAuction() {
		// Works like selectInfo but opens the chat panel through the auction button.
		if (selectedButton != auctionButton) {
			auctionButton.doClick();
		}
	}
	public void showAuctionPanel() {
		infoButton.setForeground(Color.GRAY);
		auctionButton.setForeground(Color.BLACK);
		selectedButton = auctionButton;
		showPanel(sala.chatPanel);
	}
	private void showPanel(Container cmp) {
		// Rebuilds the centre area on every switch, with centerPanel kept north and the chosen
		// panel in the centre. validate is called before refreshing, so the new children are laid
		// out.
		sala.centerPane.removeAll();
		sala.centerPane.add(sala.centerPanel, BorderLayout.NORTH);
		sala.centerPane.add(cmp, BorderLayout.CENTER);
		sala.centerPane.validate();
		
		Browser.refresh(sala.centerPane);
	}
}
