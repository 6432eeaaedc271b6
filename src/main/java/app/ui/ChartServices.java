/*
 * Builds the shared services behind a chart controller: four empty hashtable caches, two request
 * queues and a data loader. The loader is a ServerDataLoader when the applet has no external
 * application, and a TemplateSerializer holding that application as the service interface
 * otherwise. The constructor also sets static refresh, idle and polling timings on UpdateThread
 * and ChartController, so each new instance resets them for all users. execute() must follow
 * construction to create the quote refresher and the feed thread. getIntSetting reads integers
 * from the loader's push parameters.
 */
package app.ui;

import General.ApplicationInterface;

import java.net.URL;
import java.util.Hashtable;

public final class ChartServices extends ContextualAction {

   // feed update thread
   UpdateThread feedManager;
   // data loader
   public ServerDataLoader dataSource;
   ApplicationInterface serviceInterface;
   // various caches
   Hashtable symbolCache,quoteCache,settingsCache,historyCache;
   // queues
   ListStack requestQueueA,requestQueueB;
   // quote refresher
   QuoteUpdateThread refresher;


   public ChartServices(ChartController owner) {
    super(owner);
    symbolCache=new Hashtable();
    quoteCache=new Hashtable();
    settingsCache=new Hashtable();
    historyCache=new Hashtable();
    requestQueueA=new ListStack();
    requestQueueB=new ListStack();
    // context specific initialization
    if(context.applet.externalApp==null) {
       if(dataSource==null) dataSource=new ServerDataLoader(context);
       serviceInterface=null;
    } else {
       if(dataSource==null) dataSource=new TemplateSerializer(context);
       serviceInterface=context.applet.externalApp;
    }
    // continuous refresh interval
    UpdateThread.refreshDelay=2F;
    // idle timeout
    ChartController.idleTimeoutSeconds=8*3600;
    // polling interval
    UpdateThread.pollSeconds=120;
   }

   public final void execute() {
      refresher=new QuoteUpdateThread(context,this);
      feedManager=new UpdateThread(context,0);
   }

   /**
    * Returns only the host part of the applet's base URL, or null if building the URL throws for
    * any reason.
    */
   public final String getLabel() {
      // we need the host name from template URL
      try {
          return new URL(context.applet.getBaseUrl()).getHost();
       } catch(Exception ex) {
          return null;
       }
   }

   /**
    * Gives 0 unless a connection request is flagged, the loader has push parameters and they hold
    * the key. A stored value that is not a numeric String throws from parseInt or the cast.
    */
   public final int getIntSetting(String setting) {
    if(context.hasConnectionRequest==true) {
	 if(dataSource.pushParams!=null) {
	    if(dataSource.pushParams.containsKey(setting)==true) {
	       return Integer.parseInt((String)dataSource.pushParams.get(setting));
	 }}}
	 return 0;
   }

  }
