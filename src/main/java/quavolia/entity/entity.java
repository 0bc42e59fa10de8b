/*
 * Pulls single field values out of iptables log text. Each parser method checks for its key, cuts
 * the text between the key and a delimiter, and stores the result in the matching field and
 * returns it; when the key is absent it stores and returns " ". The fields are overwritten on
 * every call, so a field holds only the value from the last input passed in.
 */
package quavolia.entity;

public class entity {
       
     String date;
     String in;
     String out;
     String mac;
     String src;
     String dst;
     String spt;
     String dpt;
     String ttl;
     String Window;
     private String proto;
      
    public void entiry()        
    {
    
         Window = " ";
	 date = " " ;
         dpt = " " ;
         dst = " " ;
	 in = " " ;
	 mac = " " ;
	 out = " ";  
	 spt = " ";
	 spt = " ";
	 ttl = " ";	
    }
    
    /**
     * Takes the text between "IN=" and the character before "OUT="; for "IN=eth0 OUT=" that is
     * indexes 3 to 7, giving "eth0". An empty value written as "IN= " gives " ".
     */
    public String getin(String input )
     {
	 
	 if(!input.contains("IN= ") )
          {
              	in = input.substring(input.indexOf("IN=")+3, input.indexOf("OUT=")-1);
	 }else {
	  in = " ";	
	 }
         return in;
     }
    /**
     * Returns the stored out field as it stands; the argument is not read.
     */
    public String getout(String output) {
        return out;
    }
    public String getsrc(String source) {
              
	if (source.contains("SRC=")) {
          src = source.substring(source.indexOf("SRC=")+4, source.indexOf("DST=")-1);
          } else {
             src = " ";
          	  }
        return src;
     	       
    }
    public String getdst(String dist) {
       if (dist.contains("DST=")) {
              dst = dist.substring(dist.indexOf("DST=")+4, dist.indexOf(" "));
          } else {
        dst = " ";
 	}
        return dst;
    }
    /**
     * Cut between two keys, so "SRC=" must also be present, after "MAC=".
     */
    public String getmac(String macadd) {
      if (macadd.contains("MAC=") ) {
             mac = macadd.substring(macadd.indexOf("MAC=")+4, macadd.indexOf("SRC=")-1);
	} else {
         mac =" ";
	}
        return mac;
    }
  
    public String getspt(String srcpt) {
     
         if (srcpt.contains("SPT=")) {
         spt = srcpt.substring(srcpt.indexOf("SPT=") + 4, srcpt.indexOf("DPT=") - 1);
      } else {
              spt = " ";
	  }  
        return spt;
    }
   
    /**
     * Like getdst, this needs the string to start at its key and have a space after the value;
     * getwindow and proto rely on the same rule.
     */
    public String getdpt(String dstpt) {
           if (dstpt.contains("DPT=")) {
              dpt = dstpt.substring(dstpt.indexOf("DPT=") + 4, dstpt.indexOf(" "));
           } else {
            dpt = " ";
                    }
        return dpt;
    }
    public String getttl() {
        return ttl;
    }
    
    public String getwindow(String win) {
        if(win.contains("WINDOW=")) {	
            Window=win.substring(win.indexOf("WINDOW=") +7, win.indexOf(" "));
             } else {
            Window = " ";
        }
        return Window;
    }
    public  String proto(String  protocol)
    {
         if (protocol.contains("PROTO=")) {
             proto = protocol.substring(protocol.indexOf("PROTO=") +6, protocol.indexOf(" "));
            } else {
            proto = " ";
         }
           return proto;
    }
}
