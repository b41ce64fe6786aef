/*
 * Keeps HTTP cookies taken from Set-Cookie headers and builds a Cookie request header for later
 * URLs. Each cookie is parsed into name, value, domain and path, then filed in a tree. The top map
 * is keyed by the last two domain labels. CookieDomainNod children follow the remaining labels
 * from right to left, and under the node for the full domain, CookieNod children follow the path
 * segments. A lookup walks the same tree with the request's host and directory and collects
 * cookies from every node it passes, so cookies set for parent domains and parent paths are
 * included. The static methods all act on one shared instance, which reset replaces with an empty
 * one.
 */
package com.jalvilix.android.player.m3u8proxy;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;


public class CookieManager{
	public static final String TAG = "CookieManager";
	/**
	 * Shared instance used by every static method; reset swaps in a new one, and the old tree is
	 * no longer reached through it.
	 */
	public static CookieManager defaultCookieManager = new CookieManager();


	/**
	 * Keyed by the first element of getDomainParts, such as "com.example" for any host under
	 * example.com.
	 */
	private Map<String, CookieDomainNod> root = new HashMap<String, CookieDomainNod>();

	/**
	 * No request URL is given here, so a line is stored only if it carries both Domain and Path
	 * attributes; otherwise isValid fails and it is logged as an error.
	 */
	public static void add(List<String> lines){
		if (lines == null || lines.size() == 0){
			JalvilixDebuger.d(TAG, "not find any cookie");
		}else {
			for(String line: lines){
				JalvilixDebuger.d(TAG,"cookie add:"+line);
				defaultCookieManager.addCookie(line, null);
			}
			defaultCookieManager.printAll();
		}
	}
	/**
	 * Accepts any line containing "set-cooki" in any case. It takes the text after the first
	 * colon, skips leading spaces and trims trailing CR/LF. For example, "Set-Cookie: a=1\r\n"
	 * yields "a=1". The check start < end rejects a value of a single character.
	 */
	public static void addRawLine(String line, String url){
		if (line.toLowerCase().indexOf("set-cooki") >=0){
			int start = line.indexOf(":");
			if (start >= 0){
				start ++;
				while (start < line.length() && line.charAt(start)== ' ')start++;
				int end = line.length() - 1;
				while (end >= 0 && (line.charAt(end) == '\r' || line.charAt(end) == '\n'))end--;
				if (start < end){
					line = line.substring(start, end + 1);
					JalvilixDebuger.d(TAG,"cookie add:"+line);
					defaultCookieManager.addCookie(line, url);
				}
			}
		}
	}
	public static void reset(){
		defaultCookieManager = new CookieManager();
	}
	/**
	 * Joins name=value pairs with "; ", in the order the tree walk returns them. It returns null
	 * when no cookie matches or the URL's host has only one label.
	 */
	public static String get(String url){
		List<Cookie> oldCookies = defaultCookieManager.getCookies(url);
		if (oldCookies != null && oldCookies.size() != 0){
			JalvilixDebuger.d(TAG,"cookie set,size:"+oldCookies.size());
			boolean first = true;
			StringBuffer sb = new StringBuffer();
			for (Cookie c:oldCookies){
				if (!first) sb.append("; ");
				first = false;
				sb.append(c.name).append("=").append(c.value);
			}
			JalvilixDebuger.d(TAG,"cookie set, "+sb.toString());
			return sb.toString();
		}
		return null;
	}




	/**
	 * Domain or Path given in the cookie line wins over the values taken from the url; with a null
	 * url, both must be present in the line.
	 */
	public 	void addCookie(String line, String url){
		Cookie cookie = new Cookie(line);
		// Without Domain or Path the cookie belongs to the host and the directory of the request's url.
		if (url != null){
			String[] domainAndPath = domainAndPath(url);
			if (cookie.domain == null) cookie.domain = domainAndPath[0];
			if (cookie.path == null) cookie.path = domainAndPath[1];
		}
		if (cookie.isValid()){
			Vector<String> ds = getDomainParts(cookie.domain);
			Vector<String> ps = getPathPart(cookie.path);
			printCollection("cookie add ds",ds);
			printCollection("cookie add ps",ps);
			// A host with a single label, or a path not starting with "/", gives null here and the
			// cookie is dropped.
			if (ds == null || ps == null){
				JalvilixDebuger.e(TAG,"cookie error"+line+" is not a valid cookie,ds="+ds+",ps="+ps);
			}else {
				addCookie(ds,ps,cookie,cookie.domain,cookie.path);
			}
		}else {
			JalvilixDebuger.e(TAG, "cookie error" + line + " is not a valid cookie");
		}
	}
	private void addCookie(Vector<String> ds, Vector<String> ps,Cookie cookie,String domain,String path){
		// Creating a top node and descending into it happen under one lock, so two adds for the
		// same domain share a single node.
		synchronized (root){
			CookieDomainNod droot = null;
			if (root.containsKey(ds.get(0))){
				droot = root.get(ds.get(0));
			}else {
				droot = new CookieDomainNod(ds.get(0));
				root.put(ds.get(0), droot);
			}
			droot.add(ds, 0, ps,cookie,domain,path);
		}
	}
		

	Vector<String> getDomainParts(String dom){
		// A leading dot is removed, so ".example.com" and "example.com" map to the same nodes. For
		// example, "live.example.com" splits into [live, example, com] and becomes [com.example,
		// live].
		String[] split = dom.replaceFirst("^\\.", "").split("\\.");
		if (split.length <= 1){
			return null;
		}
		Vector<String> re = new Vector<String>();
		//first second level domain.
		re.add(split[split.length-1] + "." + split[split.length - 2]);
		for (int i = split.length - 3;i >= 0;--i)re.add(split[i]);
		return re;
	}

	/**
	 * The leading slash makes the first element always "", so every cookie sits under the "" key
	 * of a domain node's pathCookies. For example, "/hls/" gives ["", "hls"], because split drops
	 * the trailing empty string. "/" splits to nothing and is padded to [""].
	 */
	Vector<String> getPathPart(String p){
		Vector<String> re = new Vector<String>();
		if (p.indexOf("/") != 0){
			return null;
		}
		String[] split = p.split("/");
		if (split.length == 0)re.add("");
		for (int i = 0; i < split.length;++i)re.add(split[i]);
		return re;
	}
	public void printAll(){
		JalvilixDebuger.d(TAG,"Start to print all cookie");
		Iterator<CookieDomainNod> ii = root.values().iterator();
		while (ii.hasNext()){
			ii.next().printAll(0);
		}
	}

	/** The domain (without port) and the directory of a url: "http://live.example.com:8080/hls/a.m3u8?x" gives "live.example.com" and "/hls/". */
	private static String[] domainAndPath(String url){
		int index = url.indexOf("?");
		if (index > 0){
			url = url.substring(0,index);
		}
		index = url.indexOf("://");
		if (index > 0){
			url = url.substring(index + 3);
		}
		index = url.indexOf("/");
		int le = url.lastIndexOf("/");
		String domain;
		String path;
		// With no slash after the host, the path falls back to "/".
		if (index <= 0){
			domain = url;
			path = "/";
		}else {
			domain = url.substring(0,index);
			path = url.substring(index,le+1);
		}
		// A cookie's domain has no port; one in the URL (host:port) is left out of the match.
		domain = domain.replaceFirst(":\\d+$", "");
		return new String[]{domain, path};
	}

	/**
	 * Returns null when the domain or path cannot be split, or when no top node exists. Otherwise
	 * the walk starts at the top node with index 1, the next domain label to descend into.
	 */
	public List<Cookie> getCookies(String url){
		String[] domainAndPath = domainAndPath(url);
		String domain = domainAndPath[0];
		String path = domainAndPath[1];
		List<Cookie> re = null;
		JalvilixDebuger.d(TAG, "cookie 4 url=["+ url + "] path="+path + " domain="+ domain);
		//domain string vector.
		Vector<String> ds = getDomainParts(domain);
		//path string vector.
		Vector<String> ps = getPathPart(path);
		
		if (ds != null && ps != null && ds.size() != 0 && ps.size()!= 0){
			printCollection("cookie 1 ds",ds);
			printCollection("cookie 1 ps",ps);
			if (root.containsKey(ds.get(0)))re = root.get(ds.get(0)).getCookies(ds,1,ps);
		}
		return re;
	}

	void printCollection(String an,Collection<String> collection){
		StringBuffer sb = new StringBuffer(an);
		sb.append(" [");
		for (String s: collection) {
			sb.append(s).append(",");
		}
		sb.append("]");
	}
	/**
	 * One node per domain label; pathCookies is filled only on the node for the full domain a
	 * cookie was stored under.
	 */
	class CookieDomainNod {
		/*
		 * currentDomain --> sub Domai --> pathParts --> Cookies
		 */

		private Map<String, CookieDomainNod> sub = new HashMap<String, CookieDomainNod>();
		private Map<String, CookieNod> pathCookies = new HashMap<String, CookieNod>();


		private String domain = null;
		private String currentNodName = null;
		public CookieDomainNod(String s){currentNodName = s;}

		/**
		 * i is the index of this node's label in ds. The method descends while a deeper label
		 * remains, then stores at the node matching the last label. For example, with ds
		 * [com.example, live], it steps from the top node (i=0) into sub "live" (i=1) and stores
		 * there.
		 */
		public void add(Vector<String> ds, int i, Vector<String> ps,Cookie cookie, String d, String p){
			JalvilixDebuger.d(TAG,"cookie add domain, i="+i);
			if (i <= ds.size() - 2){
				++i;
				CookieDomainNod next;
				if (sub.containsKey(ds.get(i)))next = sub.get(ds.get(i));
				else {
					next = new CookieDomainNod(ds.get(i));
					sub.put(ds.get(i),next);
				}
				next.add(ds, i,ps, cookie,d,p);
			} else if (i == ds.size() - 1){
				domain = d;
				CookieNod ps_kks;
				if (pathCookies.containsKey(ps.get(0)))ps_kks = pathCookies.get(ps.get(0));
				else {
					ps_kks = new CookieNod(ps.get(0));
					pathCookies.put(ps.get(0),ps_kks);
				}
				ps_kks.add(ps, 0,cookie,d,p);
			}
		}

		public void printAll(int level){
			if (currentNodName == null){
				JalvilixDebuger.e(TAG, "cookie error domain currentNod is null");
			}else {
				printCollection(level+" cookie dom current:"+currentNodName+" sub dom:",sub.keySet());
				printCollection(level+" cookie dom current:"+currentNodName+" pathes:",pathCookies.keySet());
			}
			for (CookieNod ps_kks:pathCookies.values()){
				ps_kks.printAll(0);
			}
			for (CookieDomainNod next:sub.values()){
				next.printAll(++level);
			}
		}
		/**
		 * First it collects this node's cookies along the request path, then it recurses into the
		 * child for ds[i]. For a request to live.example.com, this returns cookies of example.com
		 * followed by those of live.example.com.
		 */
		public List<Cookie> getCookies(Vector<String> ds,int i,Vector<String> ps){
			List<Cookie> re = new ArrayList<Cookie>();
			
			if (pathCookies.containsKey(ps.get(0))){
				printCollection("cookie ps", ps);
				CookieNod ps_cks = pathCookies.get(ps.get(0));
				List<Cookie> t_re = ps_cks.getCookies(ps,1);
				re.addAll(t_re);
			}
			if (i < ds.size() && sub.containsKey(ds.get(i))){
				JalvilixDebuger.d(TAG,"cookie fetch: domanin="+ds.get(i));
				CookieDomainNod next = sub.get(ds.get(i));
				List<Cookie> t_re = next.getCookies(ds, i + 1, ps);
				re.addAll(t_re);
			}
			return re;
		}
	}
	/**
	 * One node per path segment; cookies are held only where a cookie's full path ends.
	 */
	class CookieNod {
		/*
		 * cookie node for each path node.
		 */

		private Map<String,CookieNod> sub = new HashMap<String, CookieNod>();
		private Map<String,Cookie> cookies = new HashMap<String,Cookie>();
		private String path = null;
		private String domain = null;
		private String currentNodName = null;
		public CookieNod(String s){currentNodName=s;}

		/**
		 * Same descent as the domain side, over path segments. At the last segment, a cookie with
		 * the same name replaces the earlier one, so one name keeps one value per domain and path.
		 */
		public void add(Vector<String> ps, int i,Cookie cookie,String d,String p){
			JalvilixDebuger.d(TAG,"cookie add path, i="+i);
			if (i <= ps.size() - 2){
				++i;
				CookieNod next;
				if (sub.containsKey(ps.get(i)))next = sub.get(ps.get(i));
				else {
					next = new CookieNod(ps.get(i));
					sub.put(ps.get(i),next);
				}
				next.add(ps, i, cookie,d, p);
			} else if (i == ps.size() - 1){
				if (cookies.containsKey(cookie.name)){
					JalvilixDebuger.d(TAG,"cookie replace cookie:"+cookie.name + " value from:"+cookies.get(cookie.name).value+ " to "+cookie.value);
				}else {
					JalvilixDebuger.d(TAG,"cookie add for "+cookie.name+"="+cookie.value);
				}
				cookies.put(cookie.name,cookie);
				domain = d;
				path = p;
			}
		}
		/**
		 * Returns this node's cookies, then those of the child for ps[i]. A cookie set for "/"
		 * therefore also reaches "/hls/", while a missing segment ends the walk early.
		 */
		public List<Cookie> getCookies(Vector<String> ps,int i){
			List<Cookie> re = new ArrayList<Cookie>();
			if (cookies.size() != 0){
				for (Cookie a:cookies.values()){
					JalvilixDebuger.d(TAG,"cookie fetch2: find cookie, "+a.name+"="+a.value);
				}
			}
			re.addAll(cookies.values());
			if (i < ps.size()){
				if (sub.containsKey(ps.get(i))) {
					re.addAll(sub.get(ps.get(i)).getCookies(ps, i + 1));
				}else {
					printCollection("cookie fetch2 the current ps",sub.keySet());
				}
			}
			else {
				JalvilixDebuger.d(TAG,"cookie end of ps,ps size:"+ps.size()+ " i:"+i);
			}
			return re;
		}
		public void printAll(int level){
			if (currentNodName == null){
				JalvilixDebuger.e(TAG, "cookie error path currentNod is null");
			}else {
				printCollection(level+"cookie path current:"+currentNodName+" sub path:",sub.keySet());
			}
			if (cookies.size() > 0) {
				StringBuffer out = new StringBuffer();
				out.append(level + " Cookies, path=").append(path).append(" domain=").append(domain).append("  ");
				for (Cookie c : cookies.values()) {
					out.append(c.name).append("=").append(c.value).append("  ");
				}
				JalvilixDebuger.d(TAG, out.toString());
			}
			for (CookieNod next:sub.values())next.printAll(++level);
		}
	}



	public class Cookie {
		public String name = null;
		public String value = null;
		public String domain = null;
		public String path = null;

		public long creatTime;


		/**
		 * Parts are split on ";" with any spaces around it, and each is split at its first "=".
		 * Parts without "=" (such as Secure) are ignored, and an empty value is kept as "".
		 */
		public Cookie(String line){
			//extract the name, value, path and domain.
			String[] values = line.split(" *; *");
			creatTime = new Date().getTime();
			for (int i = 0; i < values.length;i++){
				int index = values[i].indexOf("=");
				if (index >= 0){
					String an = values[i].substring(0,index);
					String av = values[i].substring(index + 1);
					if (an != null && an.length() != 0 && av!= null){
						if ("path".equalsIgnoreCase(an)){
							path = av;
						}else if ("domain".equalsIgnoreCase(an)){
							domain = av;
						}else if (name == null){ // the first pair is the cookie; later ones (Expires, Max-Age) are attributes
							name = an;
							value = av;
						}
					}
				}
			}
		}
		public void printout(){
			JalvilixDebuger.d(TAG,"name="+name+",value="+value+" path="+path + " domain="+domain);
		}
		/**
		 * Value is not checked, so "a=" is valid with an empty value.
		 */
		public boolean isValid(){
			return (name != null && name.length()!=0 && domain != null && path != null);
		}
	}


}
