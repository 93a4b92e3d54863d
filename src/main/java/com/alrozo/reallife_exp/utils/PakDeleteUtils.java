/*
 * Removes a pak from the device: its image files, then its rows across many tables in a fixed
 * order. The same pass also removes unsent data belonging to paks no longer in Pak. deletePak is
 * the entry point. The constructor takes the shared notification manager and SQLite instance from
 * AppController and gives the manager the caller's context. That manager is later used to clear OS
 * notifications and re-evaluate the remaining ones.
 */
package com.alrozo.reallife_exp.utils;

import android.content.Context;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.sql.SqliteDb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PakDeleteUtils{
    public NotificationManager notifManager;
    public SqliteDb theDb;

    public PakDeleteUtils(Context c){
        notifManager=AppController.getNotifManagerInstance();
        notifManager.setContext(c);
        theDb=AppController.getsqliteDbInstance();
    }

    /**
     * Recursively deletes children and then the directory itself. Only the result of the top-level
     * delete is returned; failures on nested entries are ignored. A path that does not exist
     * returns the result of delete() on it.
     */
    public static boolean deleteDirectory(final File path){
        if(path.exists()){
            final File[] files=path.listFiles();
            // listFiles returns null for a plain file or on an I/O error. In that case this
            // returns true without deleting the path.
            if(files==null){
                return true;
            }
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    deleteDirectory(files[i]);
                } else{
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }

    public boolean deletePak(final String pakID){
        // Always returns true whatever the individual deletes did.
        removeAllPakInfoFromDB(pakID);
        return true;
    }

    /**
     * Tries image locations in order: the path for argument 0, then for -998. If neither exists,
     * it removes individual choice-icon files named by this pak's PromptType 10 rows from the -999
     * path.
     */
    private void deleteImageFile(final int pakID){
        final String baseDirPath=Utils.getImageFilePath(pakID,0);
        File file=new File(baseDirPath);
        if(!file.exists()){
            final String path=Utils.getImageFilePath(pakID,-998);
            file=new File(path);
            if(!file.exists()){
                //deleting prompt choice icon assets.
                final String query="WHERE PakID = "+pakID+" and PromptType=10";
                final ArrayList<HashMap<String,String>> allPromptImage=theDb.
                        selectColumns("Prompt",DbConfig.PromptName,query,"","");
                for(int i=0;i<allPromptImage.size();i++){
                    HashMap<String,String> promptImageDBRecord=allPromptImage.get(i);
                    String promptImageName=promptImageDBRecord.get("PromptImage");
                    // Each stored PromptImage name is appended directly to the -999 base path to
                    // form the file to delete.
                    final String completePath=Utils.getImageFilePath(pakID,-999)+promptImageName;
                    File file1=new File(completePath);
                    file1.delete();
                }
                return;
            }
        }

        // Whichever of the first two paths exists is removed recursively.
        deleteDirectory(file);
    }

    private void removeAllPakInfoFromDB(String pakID){
        // Normalising through checkInteger means every WHERE clause below receives a plain integer
        // string.
        final int pakNum=Utils.checkInteger(pakID);
        pakID=String.valueOf(pakNum);
        // Files go first because the icon names are read from Prompt rows, which are deleted
        // further down.
        deleteImageFile(pakNum);
        // OptionBranch and Option find their PromptIDs through Prompt and Blok, so they must run
        // before those tables are cleared below.
        String whereCondition=" Where BranchPromptID in (select "+
                "PromptID from Prompt as p, Blok as b where p.BlokID = b.BlokID and b.PakID ="+pakID+")";
        theDb.deleteRecordFromTable("OptionBranch",whereCondition);
        whereCondition=" Where PromptID in (select "+
                "PromptID from Prompt as p, Blok as b where p.BlokID = b.BlokID and b.PakID =  "+pakID+")";
        theDb.deleteRecordFromTable("Option",whereCondition);

        // Removes unsent session responses (ServerResponseID = 0) for this pak's session
        // definitions, plus unsent ones whose SessionDef no longer exists. This must precede the
        // SessionDef delete near the end.
        whereCondition=" Where (SessionDefID in (select "+
                "SessionDefID from SessionDef where PakID = "+pakID+") and ServerResponseID = 0) "+
                "or (SessionDefID not in (select SessionDefID from SessionDef)"
                +" and ServerResponseID = 0)";
        theDb.deleteRecordFromTable("SessionResponse",whereCondition);

        // Unsent media is removed for unsent responses of this pak, or of paks already missing
        // from Pak.
        whereCondition=" Where MediaID in (select MediaID from ResponseMediaXRef where ResponseID in (select "+
                "ResponseID from Response where (PakID = "+pakID+" and "+
                "ServerResponseID = 0) or (PakID not in (select PakID from Pak) and ServerResponseID = 0))) and "+
                "ServerResponseID = 0";
        theDb.deleteRecordFromTable("MediaData",whereCondition);

        // Drops cross-references whose media is now gone, so the Response step can tell which
        // responses still have media.
        whereCondition=" Where MediaID not in (select MediaID from MediaData)";
        theDb.deleteRecordFromTable("ResponseMediaXRef",whereCondition);

        // The ResponseMediaXRef check applies to both this pak's and orphaned-pak responses,
        // so responses still listed in ResponseMediaXRef are kept either way.
        whereCondition=" Where ((PakID = "+pakID+" and "+
                "ServerResponseID = 0) or (PakID not in (select PakID from Pak) "+
                "and ServerResponseID = 0)) and ResponseID not in (select ResponseID from ResponseMediaXRef)";
        theDb.deleteRecordFromTable("Response",whereCondition);

        // Consent joins through Prompt and Blok, so it runs before Prompt and Blok rows are
        // removed.
        whereCondition=" Where PromptID in (select p.PromptID from Prompt as p inner "
                +"join Blok as b on (p.BlokID = b.BlokID) where b.PakID = "+pakID+")";
        theDb.deleteRecordFromTable("Consent",whereCondition);

        whereCondition=" Where PakID = "+pakID;
        theDb.deleteRecordFromTable("Prompt",whereCondition);

        // Every SessionDefID subquery here and below must run before the SessionDef rows are
        // deleted, or it would match nothing.
        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("SessionDefBlok",whereCondition);

        whereCondition=" Where PakID = "+pakID;
        theDb.deleteRecordFromTable("Blok",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("SessDefTimeWindowPattern",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("SessDefTimeWindowFixed",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("NotifSchedPattern",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("NotifSchedFixedTime",whereCondition);

        // OS notifications are cleared before the reminder and NIS rows they may come from are
        // deleted.
        notifManager.removeAllNotificationFromOS();

        // Removes unsent reminders for this pak or orphaned paks, plus any of this pak's reminders
        // scheduled at or after now. Now is taken once, when the string is built.
        whereCondition=" Where ( PakID = "+pakID+" and ServerResponseID = 0) or (PakID not in "+
                "(select PakID from Pak) and ServerResponseID = 0) "+
                "or (PakID = "+pakID+" and ScheduleTime >= "+Utils.getCurrentTimestamp()+")";
        theDb.deleteRecordFromTable("SessionReminder",whereCondition);

        whereCondition=" Where ( PakID = "+pakID+" and ServerResponseID = 0) or (PakID not in "+
                "(select PakID from Pak) and ServerResponseID = 0) "+
                "or (PakID = "+pakID+" and ScheduleTime >= "+Utils.getCurrentTimestamp()+")";
        theDb.deleteRecordFromTable("NISInfo",whereCondition);

        // Conditions are matched through PromptTriggerInformation, so they go before that table is
        // cleared on the next step.
        whereCondition=" Where PromptTriggerInformationID in (select PromptTriggerInformationID from "+
                "PromptTriggerInformation as p inner join SessionDef as s on (p.SessionDefID = s.SessionDefID)" +
                " where s.PakID = "+pakID+")";
        theDb.deleteRecordFromTable("PromptTriggerCondition",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("PromptTriggerInformation",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("TriggerTimedNISScheduleFixed",whereCondition);

        whereCondition=" Where SessionDefID in (select SessionDefID from SessionDef where PakID = "+pakID+")";
        theDb.deleteRecordFromTable("TriggerTimedNISScheduleRandom",whereCondition);

        whereCondition=" Where (PakID = "+pakID+" and ServerResponseID = 0) or (PakID not in "+
                "(select PakID from Pak) and ServerResponseID = 0)";
        theDb.deleteRecordFromTable("PushData",whereCondition);

        theDb.deleteRecordFromTable("SessionDef"," Where PakID = "+pakID);
        // The Pak row is removed last. The earlier "PakID not in Pak" checks therefore cover only
        // paks already absent, not this one.
        theDb.deleteRecordFromTable("Pak"," Where PakID = "+pakID);

        // to update all nis as invalid
        String isValidCol[]=new String[1];
        isValidCol[0]="isValid";
        String isValidVal[]=new String[1];
        isValidVal[0]="0";
        // NISInfo rows of this pak that survived the earlier delete are marked invalid. The
        // manager then re-checks which notifications remain available.
        whereCondition=" Where PakID = "+pakID+" and isValid = 1";
        theDb.updateRecordIntoTable("NISInfo",isValidCol,isValidVal,whereCondition);
        notifManager.checkNISForAvailablilityAndFire(false);

        // The media log cleanup runs last. Its subquery goes through ResponseMediaXRef and
        // Response, so it only reaches log rows whose links and responses are still present.
        final MediaLogUtils mLogUtils=AppController.getMediaDataServiceInstance().getMediaLogUtils();
        mLogUtils.deleteMediaLogForPak(pakID);
    }
}
