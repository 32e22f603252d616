/*
 * Holds one record made of an int key and six string values, each reachable through a getter and a
 * setter that store or return the value unchanged, with no checks. It implements Serializable, so
 * instances can go through Java object serialization; with no serialVersionUID declared, the
 * runtime derives one from the class shape.
 */
package at.col.herbert.colkassakellner;

import java.io.Serializable;

public class Drucker implements Serializable {

    /**
     * The key stays 0 unless the seven-argument constructor or setPK_Drucker assigns it, because
     * int fields default to zero.
     */
    private int PK_Drucker;
    private String DrNr;
    private String DrSet;
    private String DrBon;
    private String DrConf;
    private String DrGetr;
    private String DrKueche;


    /**
     * Leaves all six strings null and the key 0, so callers fill values through the setters.
     */
    public Drucker() {
    }

    /**
     * Sets the six strings but leaves the key at its default of 0.
     */
    public Drucker(String drNr, String drSet, String drBon, String drConf, String drGetr, String drKueche) {
        DrNr    = drNr;
        DrSet   = drSet;
        DrBon   = drBon;
        DrConf  = drConf;
        DrGetr  = drGetr;
        DrKueche= drKueche;
    }


    public Drucker(int pkDrucker, String drNr, String drSet, String drBon, String drConf, String drGetr, String drKueche) {
        PK_Drucker  = pkDrucker;
        DrNr        = drNr;
        DrSet       = drSet;
        DrBon       = drBon;
        DrConf      = drConf;
        DrGetr      = drGetr;
        DrKueche    = drKueche;
    }


    public int getPK_Drucker() {
        return PK_Drucker;
    }

    public void setPK_Drucker(int pkDrucker) {
        PK_Drucker = pkDrucker;
    }

    public String getDrNr() {
        return DrNr;
    }

    public void setDrNr(String Nr) {
        DrNr = Nr;
    }

    public String getDrSet() {
        return DrSet;
    }

    public void setDrSet(String set) {
        DrSet = set;
    }

    public String getDrBon() {
        return DrBon;
    }

    public void setDrBon(String bon) {
        DrBon = bon;
    }

    public String getDrConf() {
        return DrConf;
    }

    public void setDrConf(String conf) {
        DrConf = conf;
    }

    public String getDrGetr() {
        return DrGetr;
    }

    public void setDrGetr(String getr) {
        DrGetr = getr;
    }

    public String getDrKueche() {
        return DrKueche;
    }

    public void setDrKueche(String kueche) {
        DrKueche = kueche;
    }

}
