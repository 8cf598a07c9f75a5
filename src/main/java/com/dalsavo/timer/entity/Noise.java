/*
 * Describes a mix of noise rings: a list of ring resource ids plus a map from each id to its
 * value, with a name and pid. addRing keeps the list and the map in step, and both getters create
 * an empty container on demand, so they never return null. Static helpers look rings up in
 * AppSettings, and equalsValue compares two mixes by their content.
 */
package com.dalsavo.timer.entity;

import com.dalsavo.timer.cache.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class  Noise extends BaseBean{

    public static final int STARTID = 101;
    private int name;
    private String pid;
    private ArrayList<Integer> rids;
    private HashMap<Integer, Integer> values;

    public Noise(int name ,String pid) {

        this.name=name;
        this.pid=pid;

    }

    public int getName() {
        return name;
    }

    public ArrayList<Integer> getRids() {
        if(rids==null){
            rids=new ArrayList<>();
        }
        return rids;
    }

    public void setRids(ArrayList<Integer> rids) {
        this.rids = rids;
    }


    public HashMap<Integer, Integer> getValues() {
        if(values==null){
            values=new HashMap<>();
        }
        return values;
    }

    public void setValues(HashMap<Integer, Integer> values) {
        this.values = values;
    }

    public void addRing(int resid,int value){
        if(rids==null){
            rids=new ArrayList<>();
        }
        rids.add(resid);
        if(values==null){
            values=new HashMap<>();
        }
        values.put(resid, value);
    }

    /**
     * Linear search over AppSettings.getNoiseRings(); returns null when no ring has that id.
     */
    public static Ring getRing(int id){
        for (Ring ring : AppSettings.getNoiseRings()) {
            if(ring.getId()==id){
                return  ring;
            }
        }
        return  null;
    }

    /**
     * Holds only the first configured ring at value 100, with name -1 and no pid; at least one
     * ring must be configured.
     */
    public static Noise getNoneNoise(){
        Noise n = new Noise(-1, null);
        n.addRing(AppSettings.getNoiseRings().get(0).getId(),100);
        return n;
    }

    /**
     * Order does not matter: the sizes must match and each own id must appear in the other with an
     * equal value. Example: [3,5] with {3:40,5:60} equals [5,3] with {5:60,3:40}, but not if the
     * other maps 5 to 50.
     */
    public  boolean equalsValue(Noise noise){
          ArrayList<Integer> mrids=getRids();

        if(mrids.size()!=noise.getRids().size()){
            return  false;
        }else {
            boolean eccual=true;
            for (Integer mrid : mrids) {
                boolean existsRid=false;
                for (Integer orid : noise.getRids()) {
                    existsRid=(mrid.intValue()==orid.intValue()) &&
                            (getValues().get(mrid).intValue()==noise.getValues().get(orid).intValue());
                    if(existsRid){
                        break;
                    }
                }
                if(!existsRid){
                    eccual= false;
                    break;
                }
            }
            return  eccual;
        }

    }

    @Override
    public String toString() {
        return "Noise{" +
                "rids=" + rids +
                ", values=" + values +
                '}';
    }

    public String getPid() {
        return pid;
    }
}
