/*
 * Holds one blok row with its pak id, set size, random value and last prompt id. It also renders
 * lists of such rows as comma-joined SQL value tuples for a multi-row insert.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class BlokItem {

    private int BlokID;
    private int PakID;
    private int SetSize;
    private int Random;
    private int LastPromptID;


    public BlokItem(){
    }

    public BlokItem(int blokId, int pakId, int setSize, int random) {
        this.BlokID = blokId;
        this.PakID = pakId;
        this.SetSize = setSize;
        this.Random = random;
        // -2 is the default last prompt id. The getter also maps a stored 0 to -2, so objects from
        // the no-argument constructor read as -2.
        setLastPromptID(-2);
    }

    public BlokItem(int blokId, int pakId, int setSize, int random, int lastPromptID) {
        this.BlokID = blokId;
        this.PakID = pakId;
        this.SetSize = setSize;
        this.Random = random;
        this.LastPromptID = lastPromptID;
    }



    public int getBlokID() {
        return BlokID;
    }

    public void setBlokID(int BlokID) {
        this.BlokID = BlokID;
    }

    public int getPakID() {
        return PakID;
    }

    public void setPakID(int PakID) {
        this.PakID = PakID;
    }

    public int getSetSize() {
        return SetSize;
    }

    public void setSetSize(int SetSize) {
        this.SetSize = SetSize;
    }

    public int getRandom() {
        return Random;
    }

    public void setRandom(int Random) {
        this.Random = Random;
    }

    public int getLastPromptID() {
        // Reading a 0 rewrites the field to -2, so this getter mutates the object.
        if (LastPromptID==0){

            setLastPromptID(-2);

        }
        return LastPromptID;
    }

    public void setLastPromptID(int LastPromptID) {
        this.LastPromptID = LastPromptID;
    }

    /**
     * Uses only the given list, not this object. The items (1,2,3,0) and (4,5,6,1,7) give "(1, 2,
     * 3, 0, -2 ),(4, 5, 6, 1, 7 )", with the comma dropped after the last tuple. A null or empty
     * list returns null.
     */
    public String getBunchInsertionIntoTableValue(List<BlokItem> blokItems) {

        if (blokItems!=null && blokItems.size()>0){

            String bunchValues="";
            String termiator=",";

            for (int index=0;index<blokItems.size();index++){

                BlokItem blokItem = blokItems.get(index);

                if (index==blokItems.size()-1){
                    termiator="";
                }

                bunchValues+= "("+blokItem.getBlokID()+", "+blokItem.getPakID()+", "+blokItem.getSetSize()+", "+blokItem.getRandom()+", "+blokItem.getLastPromptID()+" )"+termiator;

            }

            return bunchValues;
        }

        return null;
    }
}
