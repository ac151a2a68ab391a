/*
 * Command with a title that defaults to "Takmicenje" and a TeamStanding list that starts empty.
 */
package app.protocol;

import app.log.TeamStanding;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class CompetitionMessage extends Command {
	private static final long serialVersionUID = 1L;
	public String title = "Takmicenje";
	public ArrayList<TeamStanding> list = new ArrayList<TeamStanding>();
}
