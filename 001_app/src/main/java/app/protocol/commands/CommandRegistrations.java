package app.protocol.commands;

import app.protocol.AckMessage;
import app.protocol.ActionMessage;
import app.protocol.ActionToggleMessage;
import app.protocol.AddJudgementCommand;
import app.protocol.AnswerMessage;
import app.protocol.ArchiveMessage;
import app.protocol.AvatarMessage;
import app.protocol.CardArrayMessage;
import app.protocol.CardIdsMessage;
import app.protocol.CardPlayMessage;
import app.protocol.CardValueMessage;
import app.protocol.CardsDealMessage;
import app.protocol.ChatMessage;
import app.protocol.ChatSayMessage;
import app.protocol.ChoiceMessage;
import app.protocol.CompetitionMessage;
import app.protocol.ConfirmMessage;
import app.protocol.CountMessage;
import app.protocol.DebugMessage;
import app.protocol.DialogMessage;
import app.protocol.EmptyBaseMessage;
import app.protocol.EmptyInfoMessage;
import app.protocol.EmptyNoticeMessage;
import app.protocol.EmptyQueryMessage;
import app.protocol.EmptyReplyMessage;
import app.protocol.ForumMessage;
import app.protocol.GameFlagsMessage;
import app.protocol.GameFlagsUpdateMessage;
import app.protocol.GameHistoryMessage;
import app.protocol.GameIdAckMessage;
import app.protocol.GameIdMessage;
import app.protocol.GameIdOnlyMessage;
import app.protocol.GameIdRequestMessage;
import app.protocol.GameInfoPlayersMessage;
import app.protocol.GameListMessage;
import app.protocol.GameListReplyMessage;
import app.protocol.GameNumberMessage;
import app.protocol.GameRefMessage;
import app.protocol.GameStartMessage;
import app.protocol.GameStateMessage;
import app.protocol.TournamentTableMessage;
import app.protocol.GameUpdateMessage;
import app.protocol.GroupListMessage;
import app.protocol.GroupThreadsMessage;
import app.protocol.HandInfoMessage;
import app.protocol.HandShowMessage;
import app.protocol.IdListMessage;
import app.protocol.IdMessage;
import app.protocol.IndexedValueMessage;
import app.protocol.IntValueMessage;
import app.protocol.InvisibleMessage;
import app.protocol.LeagueIdMessage;
import app.protocol.LeagueTableMessage;
import app.protocol.LoginMessage;
import app.protocol.MemberEntry;
import app.protocol.MemberListMessage;
import app.protocol.MemberNameMessage;
import app.protocol.MemberRefMessage;
import app.protocol.MemberUpdateMessage;
import app.protocol.MessageParamMessage;
import app.protocol.NoteMessage;
import app.protocol.NoticeMessage;
import app.protocol.PairNicksMessage;
import app.protocol.PaymentMessage;
import app.protocol.PictureSlotsMessage;
import app.protocol.PingTimeMessage;
import app.protocol.PlayerListMessage;
import app.protocol.PlayerMessage;
import app.protocol.PlayerStatsMessage;
import app.protocol.ScoreUpdateMessage;
import app.protocol.ShowCardsMessage;
import app.protocol.SoundMessage;
import app.protocol.SpectatingModeMessage;
import app.protocol.StateMessage;
import app.protocol.StatsListMessage;
import app.protocol.TextMessage;
import app.protocol.ThreadMessage;
import app.protocol.TimeStampMessage;
import app.protocol.TitleListMessage;
import app.protocol.TournamentListMessage;
import app.protocol.TournamentRequestMessage;
import app.protocol.TournamentSetupMessage;
import app.protocol.TrickMessage;
import app.protocol.ValuesMessage;

/**
 * CommandRegistrations
 *
 * Registers all Command classes. Each call here maps:
 *
 *     commandName  ->  commandClass
 *
 * This registry is used by:
 *     - Command.encode()
 *     - Command.decode()
 *     - CommandRegistry lookups
 */
public class CommandRegistrations {

    // This method does all the registration work at once
    public static void registerAll() {

        // CommandRegistry.register() fills the shared name <-> class lookup tables

            CommandRegistry.register("AcceptJoinGameAnswer", PaymentMessage.class);
            // The string is the wire-level name written by encode and matched by decode, so it
            // must be identical on both peers; renaming it breaks the protocol even if the Java
            // class is unchanged. Names differ from class names. This must run before any encode,
            // decode or Connection.addHandler, because handler maps only see classes registered at
            // the time they are rebuilt.
            CommandRegistry.register("AddJudgementCommand", AddJudgementCommand.class);
            // Every class here needs a public no-arg constructor. Otherwise register logs an error
            // and skips it, and that command can then be neither encoded nor decoded.
            CommandRegistry.register("AskConfirmationAnswer", AnswerMessage.class);
            CommandRegistry.register("AskConfirmationPrompt", ShowCardsMessage.class);

            // Each name and each class appear once, so the order of these calls does not matter. A
            // repeated name would replace the earlier class for decoding; a repeated class would
            // take the later name for encoding.
            CommandRegistry.register("AvatarRequest", EmptyInfoMessage.class);
            CommandRegistry.register("AvatarResponse", AvatarMessage.class);

            CommandRegistry.register("ChatListResponse", StatsListMessage.class);
            CommandRegistry.register("ChatMessageCommand", ChatMessage.class);
            CommandRegistry.register("ChooseOptionAnswer", IntValueMessage.class);

            CommandRegistry.register("ChooseOptionPrompt", ChoiceMessage.class);

            CommandRegistry.register("ClearMessageCommand", PlayerMessage.class);
            CommandRegistry.register("ClientConnectedCommand", EmptyReplyMessage.class);
            CommandRegistry.register("CreditsListResponse", ForumMessage.class);

            // Matches the format example in Command: the wire string starts with
            // "DealCardsCommand{" followed by the CardsDealMessage fields, then the random token
            // and checksum.
            CommandRegistry.register("DealCardsCommand", CardsDealMessage.class);
            CommandRegistry.register("DebugInform", DebugMessage.class);
            CommandRegistry.register("DeclineJoinGameAnswer", EmptyNoticeMessage.class);

            CommandRegistry.register("DropMultipleCardsAnswer", CardArrayMessage.class);

            CommandRegistry.register("DropMultipleCardsPrompt", CountMessage.class);
            CommandRegistry.register("DropOneCardAnswer", CardValueMessage.class);

            CommandRegistry.register("DropOneCardPrompt", CardPlayMessage.class);
            CommandRegistry.register("DroppedMultipleCardsCommand", CardIdsMessage.class);
            CommandRegistry.register("DroppedOneCardCommand", TrickMessage.class);

            CommandRegistry.register("DuelsDataRequest", PairNicksMessage.class);
            CommandRegistry.register("DuelsResponse", PlayerStatsMessage.class);
            CommandRegistry.register("ExitGameCommand", AckMessage.class);

            CommandRegistry.register("FinishJudgeCommand", EmptyQueryMessage.class);

             CommandRegistry.register("ForumGroupResponse", GroupThreadsMessage.class);

            CommandRegistry.register("ForumThreadResponse", ThreadMessage.class);
            CommandRegistry.register("GameActionStateCommand", ActionToggleMessage.class);
            CommandRegistry.register("GameChangedCommand", GameRefMessage.class);
            CommandRegistry.register("GameCreatedCommand", GameUpdateMessage.class);
            CommandRegistry.register("GameFinishedCommand", GameIdMessage.class);
            CommandRegistry.register("GameInfoItemCommand", IndexedValueMessage.class);
            CommandRegistry.register("GameJoinedCommand", GameStartMessage.class);

            CommandRegistry.register("GameListingDataRequest", GameHistoryMessage.class);
            CommandRegistry.register("GameListingResponse", GameListReplyMessage.class);

            CommandRegistry.register("GameNotJoinedCommand", NoticeMessage.class);
            CommandRegistry.register("GameStateCommand", StateMessage.class);

            CommandRegistry.register("GameStatisticsListResponse", TournamentTableMessage.class);

            CommandRegistry.register("HandListingDataRequest", HandShowMessage.class);

            CommandRegistry.register("HandListingResponse", HandInfoMessage.class);
            CommandRegistry.register("InterruptGameActionCommand", EmptyBaseMessage.class);
            CommandRegistry.register("InvokeGameActionCommand", ActionMessage.class);
            CommandRegistry.register("JoinGamePrompt", TournamentRequestMessage.class);

             CommandRegistry.register("LeagueListDataRequest", LeagueIdMessage.class);

            CommandRegistry.register("LeagueListResponse", LeagueTableMessage.class);
            CommandRegistry.register("LicitationCommand", ChatSayMessage.class);

            CommandRegistry.register("ListGamesResponse", GameListMessage.class);
            CommandRegistry.register("ListMembersResponse", MemberListMessage.class);
            CommandRegistry.register("LoginClientReadyInform", InvisibleMessage.class);
            CommandRegistry.register("LoginRequest", LoginMessage.class);
            // MemberEntry, like every class registered here, must extend Command.
            CommandRegistry.register("LoginResponse", MemberEntry.class);
            CommandRegistry.register("MemberChangedCommand", MemberUpdateMessage.class);

            CommandRegistry.register("MembersListDataRequest", IdMessage.class);
            CommandRegistry.register("MembersListResponse", IdListMessage.class);
            CommandRegistry.register("MessagesListResponse", GroupListMessage.class);

            CommandRegistry.register("OpenForumResponse", ArchiveMessage.class);
            CommandRegistry.register("PaymentsListResponse", PlayerListMessage.class);
            // PingCommand and PongCommand carry PingTimeMessage and TimeStampMessage, which
            // Connection answers and records itself; they never reach handleCommand. A name the
            // peer does not know makes its decode fail, and the receiving side then disconnects.
            CommandRegistry.register("PingCommand", PingTimeMessage.class);
            CommandRegistry.register("PlaySoundCommand", SoundMessage.class);
            CommandRegistry.register("PongCommand", TimeStampMessage.class);

            CommandRegistry.register("QuitSpectatingCommand", GameNumberMessage.class);

            CommandRegistry.register("RequestStatusCommand", GameFlagsUpdateMessage.class);

            CommandRegistry.register("RequestToSpectateCommand", SpectatingModeMessage.class);
            CommandRegistry.register("SayMessageCommand", DialogMessage.class);
            CommandRegistry.register("SetMemberStatusCommand", GameFlagsMessage.class);

            CommandRegistry.register("ShowInformationCommand", MessageParamMessage.class);

            CommandRegistry.register("SpectatorArrivedCommand", MemberRefMessage.class);

            CommandRegistry.register("SpectatorLeftCommand", MemberNameMessage.class);

            CommandRegistry.register("StartJudgeCommand", GameInfoPlayersMessage.class);

            CommandRegistry.register("StartNewGameCommand", TournamentSetupMessage.class);

            CommandRegistry.register("StartSpectatingCommand", GameStateMessage.class);

            CommandRegistry.register("StopJudgeCommand", GameIdOnlyMessage.class);

            CommandRegistry.register("StopSpectatingCommand", GameIdAckMessage.class);
            CommandRegistry.register("TakeJudgeCommand", GameIdRequestMessage.class);

            // Sending or dispatching a TextMessage marks the connection as closing; after it no
            // further commands are sent or dispatched on that connection.
            CommandRegistry.register("TerminateCommand", TextMessage.class);

            CommandRegistry.register("TournamentGamesListCommand", TitleListMessage.class);

            CommandRegistry.register("TournamentPlayersListCommand", TournamentListMessage.class);

            CommandRegistry.register("TournamentTeamsListCommand", CompetitionMessage.class);

            CommandRegistry.register("TrickTakenResponse", ConfirmMessage.class);

            CommandRegistry.register("UpdateMemberNotesCommand", NoteMessage.class);

            CommandRegistry.register("UpdateScorePaperAddScoreCommand", ValuesMessage.class);

            CommandRegistry.register("UpdateScorePaperRefeImagesCommand", PictureSlotsMessage.class);
            CommandRegistry.register("UpdateTotalScoreCommand", ScoreUpdateMessage.class);
       }
}
