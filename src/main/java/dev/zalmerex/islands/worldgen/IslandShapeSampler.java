package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Deterministic organic island geometry.
 *
 * <p>The big floating landforms are deliberately not circular cones. A seeded plan,
 * low-frequency boundary spikes, domain warp, and surface noise make every island a different
 * landmass while keeping the shape identical for repeated queries.</p>
 */
public final class IslandShapeSampler {
    private static final int SECTORS=24;
    /**
     * Samplers hold unsynchronized column arrays, so each thread keeps its own access-ordered
     * cache of at most 32.
     */
    private static final ThreadLocal<Map<IslandCandidateResolver.Candidate, IslandShapeSampler>> CACHE = ThreadLocal.withInitial(() -> new LinkedHashMap<>(32,0.75f,true){ @Override protected boolean removeEldestEntry(Map.Entry<IslandCandidateResolver.Candidate,IslandShapeSampler> e){return size()>32;}});
    public static IslandShapeSampler forCandidate(IslandCandidateResolver.Candidate candidate){return CACHE.get().computeIfAbsent(candidate,IslandShapeSampler::new);}

    private final IslandCandidateResolver.Candidate c; private final FamilyLayout layout; private final double[] perimeter=new double[SECTORS];
    private final double cos,sin,rx,rz,drama,warpScale,coreWeight,curtainWeight,edgePower;
    private final double[] tongueX,tongueZ,tongueLength,tongueWidth,tongueCos,tongueSin,tongueDepth;
    // Cache the expensive 2D fields per column of a 16x16 area, keyed by exact coordinates,
    // while preserving exact values for repeated calls.
    private final long[] columnKeys=new long[256];
    private final boolean[] columnValid=new boolean[256];
    private final double[] distances=new double[256];
    private final int[] depths=new int[256];
    private final int[] tops=new int[256];
    private final int[] topBases=new int[256];
    /**
     * Slots come from the low 4 bits of x and z, so columns 16 blocks apart share a slot. The full
     * key detects this and recomputes.
     */
    private int slot(int x,int z){
        int i=(x&15)|((z&15)<<4);
        // z is masked so its sign bits do not overwrite x in the high half.
        long key=((long)x<<32)^(z&0xffffffffL);
        // A depth of -1 and a topBase of MIN_VALUE mark thickness and top as not yet computed for
        // the new column.
        if(!columnValid[i]||columnKeys[i]!=key){columnValid[i]=true;columnKeys[i]=key;distances[i]=computeDistance(x,z);depths[i]=-1;topBases[i]=Integer.MIN_VALUE;}
        return i;
    }

    public IslandShapeSampler(IslandCandidateResolver.Candidate c) {
        this.c=c;
        int form=Math.floorMod((int)SeedUtil.mix(c.seed()+530L),3);
        // Different morphologies redistribute the same core/curtain forces instead of one recipe.
        coreWeight=form==0?.58:form==1?.38:.48;
        curtainWeight=form==0?.52:form==1?.82:.67;
        edgePower=.32+.18*SeedUtil.unit(c.seed()+531L);
        layout=c.family().landscaped()?new FamilyLayout(c):null;
        // Random orientation; ocean terraces follow the layout's quarter-turn rotation.
        double angle=SeedUtil.unit(c.shapeSeed()+20L)*Math.PI*2; if(c.family()==IslandFamily.OCEAN_TERRACES) angle=layout.rotation*Math.PI/2;
        cos=Math.cos(angle); sin=Math.sin(angle);
        // A minority of larger islands become narrower elongated ribbon forms.
        rx=Math.min(150,c.diameter())*.5;
        boolean ribbon=c.diameter()>=50&&SeedUtil.unit(c.shapeSeed()+26L)<.32;
        rz=rx*(ribbon?(.65+.09*SeedUtil.unit(c.seed()+21L)):(.80+.16*SeedUtil.unit(c.seed()+21L)));
        for(int i=0;i<SECTORS;i++){long s=SeedUtil.mix(c.shapeSeed()+200L+i*37L);
            // Each sector reach is 0.83–1.0, but about 22% become notches of 0.59–0.75.
            double cape=.83+.17*SeedUtil.unit(s); if(SeedUtil.unit(s+1)<.22) cape=.59+.16*SeedUtil.unit(s+2); perimeter[i]=cape;
        }
        // Sectors 0 and 12 are pinned so both ends of the main axis keep nearly full reach.
        // warpScale is clamped to 1.2–4.5, so a diameter of 60 gives 2.1.
        perimeter[0]=1; perimeter[12]=.96; drama=.65+.35*SeedUtil.unit(c.seed()+400L); warpScale=Math.max(1.2,Math.min(4.5,c.diameter()*.035));
        int n=SeedUtil.range(c.seed()+401L,5,10); tongueX=new double[n]; tongueZ=new double[n]; tongueLength=new double[n]; tongueWidth=new double[n]; tongueCos=new double[n]; tongueSin=new double[n]; tongueDepth=new double[n];
        for(int i=0;i<n;i++){long s=SeedUtil.mix(c.seed()+410L+i*53L); double a=SeedUtil.unit(s)*Math.PI*2,r=.18+.65*SeedUtil.unit(s+1); tongueX[i]=Math.cos(a)*r*rx; tongueZ[i]=Math.sin(a)*r*rz;
            double b=SeedUtil.unit(s+2)*Math.PI*2; tongueCos[i]=Math.cos(b); tongueSin[i]=Math.sin(b); tongueLength[i]=Math.max(2,rx*(.15+.3*SeedUtil.unit(s+3))); tongueWidth[i]=Math.max(1.2,rz*(.035+.14*SeedUtil.unit(s+4))); tongueDepth[i]=.35+.65*SeedUtil.unit(s+5);}    }

    /** <1 inside the top shell, 1 on the layered island footprint, >1 outside it. */
    public double distance(int x,int z){int i=slot(x,z);return distances[i];}

    private double computeDistance(int x,int z){double dx=x-c.x(), dz=z-c.z();
        // u and v are normalized rotated coordinates, with base=1 on the ellipse.
        double u=(dx*cos+dz*sin)/rx, v=(-dx*sin+dz*cos)/rz; double base=u*u+v*v;
        // Points well outside skip the noise work. The value returned is always above 2.
        if(base>1.01)return 1+base;
        // The terrace footprint is the union of three offset ellipses: the lowest normalized
        // distance wins.
        double d=base; if(c.family()==IslandFamily.OCEAN_TERRACES){d=Math.min((u+.42)*(u+.42)/.3364+(v+.1)*(v+.1)/.49,Math.min((u-.35)*(u-.35)/.4225+(v-.22)*(v-.22)/.6084,u*u/.3025+(v+.4)*(v+.4)/.36));}
        // The angle is mapped to 12..36 sector units and wrapped with % SECTORS. Adjacent sector
        // reaches are eased together, then jittered by noise and capped at 1.
        double p=(Math.atan2(v,u)+Math.PI*2)*(SECTORS/(Math.PI*2)); int a=(int)p; double t=p-a,e=.75*t+.25*t*t*(3-2*t); double q=perimeter[a%SECTORS]*(1-e)+perimeter[(a+1)%SECTORS]*e; q=Math.min(1,q*(.985+.025*IslandNoise.sample(c.shapeSeed()+22L,x/13.0,z/13.0)));
        // Dividing by q² pulls the edge inward: q=0.8 puts the boundary at base=0.64.
        double value=d/(q*q);
        if(c.family()==IslandFamily.GARDEN) value=Math.min(value,(dx*dx+dz*dz)/Math.pow(c.diameter()*.31,2));
        return value;}

    /** Top surface height from broad and detail noise; Integer.MIN_VALUE outside the footprint. */
    public int top(int x,int z,int base){int i=slot(x,z); if(topBases[i]!=base){tops[i]=computeTop(x,z,base);topBases[i]=base;} return tops[i];}

    private int computeTop(int x,int z,int base){double d=distance(x,z); if(d>=1)return Integer.MIN_VALUE;
        double broad=IslandNoise.sample(c.seed()+23L,x/42.0,z/42.0), ridge=IslandNoise.sample(c.seed()+24L,x/17.0,z/17.0);
        // The d⁴ term lowers the rim by up to 5 blocks near d=1 while leaving the centre almost
        // flat.
        int y=base+(int)Math.round(broad*8+ridge*2-Math.pow(d,4)*5);
        if(c.family()==IslandFamily.GARDEN) y=base+(int)Math.round(broad*2+ridge-d);
        // Companion families return before any layout surface is applied.
        if(c.family().companion()) return base+(int)Math.round(broad*2+ridge-Math.pow(d,4)*2);
        return layout==null?y:layout.surface(x,z,base,y);
    }

    /** Vertical depth under the top surface. Different ridge phases create tapered belly lobes. */
    public int thickness(int x,int z){int i=slot(x,z); if(depths[i]<0)depths[i]=computeThickness(x,z); return depths[i];}

    private int computeThickness(int x,int z){double q=distance(x,z); if(q>=1)return 0; double dx=x-c.x(),dz=z-c.z(),u=dx*cos+dz*sin,v=-dx*sin+dz*cos;
        double warpU=IslandNoise.sample(c.seed()+500L,u/15.0,v/15.0), warpV=IslandNoise.sample(c.seed()+501L,u/9.0,v/21.0);
        double wu=u+warpU*warpScale, wv=v+warpV*warpScale, tongue=0;
        for(int i=0;i<tongueX.length;i++){double rel=(wu-tongueX[i])*tongueCos[i]+(wv-tongueZ[i])*tongueSin[i], side=-(wu-tongueX[i])*tongueSin[i]+(wv-tongueZ[i])*tongueCos[i];
            double along=Math.abs(rel/tongueLength[i]), w=Math.sqrt(Math.max(0,1-Math.abs(side/tongueWidth[i]))*Math.max(0,1-along*along));
            tongue=Math.max(tongue,w*tongueDepth[i]);}        double erosion=IslandNoise.sample(c.seed()+502L,wu/6.5,wv/8.5);
        // A high shelf with curtains and lobes descending at varied points. The banding on the
        // cross-axis noise makes these lobes step instead of forming one bowl.
        double shelf=.38+.07*Math.floor(warpV*3)+.07*warpU;
        double erosivePocket=Math.max(0,erosion-.05)*(.18+.18*drama);
        double shape=Math.max(.3,shelf-erosivePocket)+(.55+.22*drama)*tongue;
        // Garden and companion islands use a slightly off-centre core plus weighted curtains.
        if(c.family()==IslandFamily.GARDEN||c.family().companion()){double up=rx*.13,uv=-rz*.12;double core=Math.max(0,1-Math.hypot((u-up)/(rx*.65),(v-uv)/(rz*.70)));shape=.20+coreWeight*core+curtainWeight*tongue+.15*warpU+.12*erosion;}
        if(c.family()==IslandFamily.OCEAN_TERRACES){shape=.27+.68*tongue+.14*warpU+.11*erosion;}
        // Wild islands reach full depth within about 1/9 of the edge. Other families use a power
        // falloff with a shape floor of 0.13.
        double edge=Math.min(1.0,Math.max(0.0,1-q)*(9.0+3.0*warpU)); if(c.family()!=IslandFamily.WILD){edge=Math.pow(Math.max(0,1-q),edgePower)*(.90+.10*warpV); shape=Math.max(.13,shape);} double length=c.depth()*shape*edge;
        // Ponds within 2.8 units get a deeper minimum. The result is clamped to at least 3, even
        // when depth is smaller.
        if(layout!=null)for(var pond:layout.ponds){double r=pond.distance(layout.u(x,z),layout.v(x,z)); if(r<2.8)length=Math.max(length,7+(2.8-r)*3+erosion*1.5);}        return Math.max(3,Math.min(c.depth(),(int)Math.round(length)));}

    /** An internal cavity between two depths below the top: at least ten down and four above the bottom. */
    public record Pocket(int minDepth,int maxDepth){public boolean contains(int y){return y>=minDepth&&y<=maxDepth;}}
    /**
     * Because minDepth > maxDepth, contains() is always false.
     */
    private static final Pocket NO_POCKET=new Pocket(1,0);
    public Pocket pocket(int x,int z,int thickness){if(thickness<18||c.diameter()<50)return NO_POCKET;
        double dx=x-c.x(),dz=z-c.z(),u=dx*cos+dz*sin,v=-dx*sin+dz*cos,pocket=IslandNoise.sample(c.seed()+510L,u/10.0,v/6.0),threshold=.40-.15*drama;
        if(pocket<=threshold)return NO_POCKET;int core=(int)Math.round(c.depth()*(.42+.10*IslandNoise.sample(c.seed()+511L,u/19.0,v/17.0)));int half=1+(int)((pocket-threshold)*c.depth()*.28);
        // For example, thickness 30, core 25 and half 6 give a pocket from 19 to 26. A range left
        // empty by clamping yields NO_POCKET.
        int minDepth=Math.max(10,core-half),maxDepth=Math.min(thickness-4,core+half); return maxDepth>=minDepth?new Pocket(minDepth,maxDepth):NO_POCKET;}

    public double length(){return 2*rx;} public double width(){return 2*rz;}
    /**
     * along and ribbon are in units of rx and rz on the rotated axes, so (1, 0) is the +u tip.
     */
    public int worldX(double along,double ribbon){return c.x()+(int)Math.round(along*rx*cos-ribbon*rz*sin);}    public int worldZ(double along,double ribbon){return c.z()+(int)Math.round(along*rx*sin+ribbon*rz*cos);}
}
