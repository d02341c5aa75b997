/*
 * Reads bean.xml as plain text, parses it with Jackson's XmlMapper and copies the adaptor name,
 * port, heartbeat interval and heartbeat message type from the AdaptorConfigBean entry into static
 * fields. It then records the process id under ../../im/pid, loads product.properties into system
 * properties, and reads the HA settings from application.properties or else application.yml. When
 * HA is enabled, healthChk blocks main while it polls a remote host over TCP every three seconds,
 * and Spring Boot starts only after that loop ends. The static fields must be filled before init
 * runs, because healthChk reads them to start the heartbeat agent and server.
 */
package mb.fw.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.mb.indigo2.imagent.CmcsServer;
import com.mb.indigo2.imagent.DefaultHeartbeatAgent;
import com.mb.indigo2.springsupport.AdaptorConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.yaml.snakeyaml.Yaml;

@SpringBootApplication
@EnableScheduling
@ImportResource({"classpath:bean.xml"})
public class NetworkAdaptorApplication {
	 // Static fields are set once in main and then read by init and healthChk; a setting missing
	 // from bean.xml stays null.
	 private static final Logger log = LoggerFactory
	            .getLogger(NetworkAdaptorApplication.class);
	 
	 public static String[] args;
	 URL fileUrl;
	 String separator = FileSystems.getDefault().getSeparator();
	 static String adaptorName = null;
	 static String adaptorPort = null;
	 static String heartBeatInterval = null;
	 static String heartbeatMsgType = null;
	 static Yaml yaml = new Yaml();
	 
    public static void main(String[] args) throws InterruptedException, IOException{
    	InputStream beanXml = new ClassPathResource("bean.xml").getInputStream();
    	XmlMapper xmlMapper = new XmlMapper();
    	// Ignores XML content that has no matching target type, so extra bean attributes or
    	// elements do not fail the parse.
    	xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    	
    	String line, xml;
    	StringBuilder sb = new StringBuilder();
    	BufferedReader br = new BufferedReader(new InputStreamReader(beanXml));
    	
    	// readLine strips line endings, so the lines are joined with no separator between them.
    	while((line = br.readLine()) != null){
    		sb.append(line);
    	}
    	br.close();
    	xml = sb.toString();

    	// The loop below treats each entry as a bean map whose "class" and "property" keys come
    	// from that bean's attributes and child elements.
    	List<Map<String, Object>> list  = xmlMapper.readValue(xml, List.class);
    	
    	log.info("SpringConfigBean ==> {}", list);
    	
    	for(Map<String, Object> map : list){
    		// Only the first bean of this class is used, because the loop breaks after reading its
    		// properties.
    		if(map.containsKey("class") && "com.mb.indigo2.springsupport.AdaptorConfigBean".equals(map.get("class"))){
    			ArrayList<LinkedHashMap> propList = (ArrayList)map.get("property");
    			for (LinkedHashMap propMap : propList) {
    				log.info("propMap {}",propMap);
    				// Each property entry carries "name" and "value" keys, and the value is kept
    				// as a string and parsed later.
    				if(propMap.get("name").equals("adaptorName"))	adaptorName = (String)propMap.get("value");
    				if(propMap.get("name").equals("port"))			adaptorPort = (String)propMap.get("value");
    				if(propMap.get("name").equals("heartBeatInterval"))	heartBeatInterval = (String)propMap.get("value");
    				if(propMap.get("name").equals("heartbeatMsgType"))	heartbeatMsgType = (String)propMap.get("value");
    			}
    			break;
    		}
    	}
    	
        AdaptorConfig.getInstance().setAdaptorName(adaptorName);
        String pidName = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime name has the form pid@host, so "12345@myhost" gives "12345".
        String pidNumber = pidName.substring(0, pidName.indexOf("@"));
        log.info("Start PID : "+pidNumber);
        
        
        // The relative path is resolved against the working directory, giving one pid file per
        // adaptor name.
        Path pidPath = Paths.get("../../im/pid/"+adaptorName);
        Path pidDir = Paths.get("../../im/pid");
        if(Files.notExists(pidDir)){
        		Files.createDirectories(pidDir);
        }
        if (Files.exists(pidPath)) {
            byte[] pidBytes = Files.readAllBytes(pidPath);
            String existsPid = new String(pidBytes);
            log.info("old Pid File : "+existsPid+" , new pid : "+pidNumber);
            
            // A matching stored pid writes nothing; a different pid goes to a separate _tmp file,
            // and the existing pid file is left as it is.
            if ( !pidNumber.equals(existsPid) ) {
                log.info("create tmp file");
                Path tmpPidPath = Paths.get("../../im/pid/"+adaptorName+"_tmp");
                // An existing tmp file is truncated, so a longer old pid leaves no digits behind.
                Files.write(tmpPidPath, pidNumber.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            }
        }else{
            log.info("create tmp file");
            Path tmpPidPath = Paths.get("../../im/pid/"+adaptorName+"_tmp");
            
            if(Files.notExists(tmpPidPath)){
            	Files.createFile(tmpPidPath);
            }
            Files.write(tmpPidPath, pidNumber.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        }
       
        NetworkAdaptorApplication.args = args;
        init();
        SpringApplication app = new SpringApplication(NetworkAdaptorApplication.class);
        app.run();
    }
    
    // application.properties is used when it exists on the classpath, otherwise application.yml;
    // healthChk runs only when ha-enabled parses as true.
    private static void init() throws InterruptedException{
    	boolean isProperties = new ClassPathResource("application.properties").exists();
    	CmcsServer cmcsServer = new CmcsServer();
    	// Single-thread scheduler handed to healthChk, which schedules the heartbeat on it and
    	// shuts it down on failover.
    	final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
     	boolean first = true;
     	String haEnabled = "false", targetIp = "";
     	int port = 0;
     
     	try {
			Properties prop = PropertiesLoaderUtils.loadProperties(new ClassPathResource("product.properties"));
			prop.keySet().forEach(key -> {
				// Each product property is set twice, under its own key and under the key prefixed
				// with "--".
				System.setProperty("--"+key, prop.getProperty((String)key));
				System.setProperty((String)key, prop.getProperty((String)key));
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
     
    	if(isProperties){
    		Properties prop = null;
    		try {
				prop = PropertiesLoaderUtils.loadProperties(new ClassPathResource("application.properties"));
			} catch (IOException e) {
				e.printStackTrace();
			}
                        
            haEnabled = prop.getProperty("network.adaptor.ha-enabled");
            targetIp = prop.getProperty("network.adaptor.ha-remote-ip");
            // A missing remote port becomes 0.
            port = Integer.parseInt(prop.getProperty("network.adaptor.ha-remote-port", "0"));
    	}else{
    		
    		Map<String, Object> map = null;
    		try {
				map = yaml.load(new ClassPathResource("application.yml").getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
                        
            try{
            	haEnabled 	= (String)((Map<String, Object>)((Map<String, Object>)map.get("network")).get("adaptor")).get("ha-enabled");

            	targetIp 	= (String)((Map<String, Object>)((Map<String, Object>)map.get("network")).get("adaptor")).get("ha-remote-ip");

            	// A missing ha-remote-port falls back to "0"; any failure while walking the nested
            	// maps sets haEnabled to "false", which skips the HA check.
            	port 		= Integer.parseInt((String)(((Map<String, Object>)((Map<String, Object>)map.get("network")).get("adaptor")).get("ha-remote-port")) == null ? "0" :  (String)(((Map<String, Object>)((Map<String, Object>)map.get("network")).get("adaptor")).get("ha-remote-port")));
            }catch(Exception e){
            	 haEnabled = "false";
            }
                        
    	}
    	
        // Boolean.parseBoolean returns true only for "true", ignoring case, so a null or any other
        // value leaves HA off.
        if (Boolean.parseBoolean(haEnabled)) {
        	healthChk(cmcsServer, pool, first, targetIp, port);
        }
    }

	// Polls targetIp:port until a connection is refused, starting the heartbeat agent and server
	// on the first successful connect and stopping both when the connection is refused.
	private static void healthChk(CmcsServer cmcsServer, final ScheduledThreadPoolExecutor pool, boolean first, String targetIp, int port) throws InterruptedException {
		log.info("[MCI_HA_CHK] Target Master ==> "+targetIp+":"+port);
		
		// Three seconds between connection attempts.
		int sleep = 3*1000;
		byte count = 0;
		
		while (true) {
			count++;

			try (Socket socket = new Socket(targetIp, port)) {

				// The finally block clears first even after the continue below, so the startup
				// block is tried only on the first pass.
				if (first) {
					log.info("[MCI_HA_CHK] TARGET ADAPTOR ALIVE...");
					try {
			            AdaptorConfig.getInstance().setAdaptorName(adaptorName);
			            // The first heartbeat and every later one fire heartBeatInterval seconds
			            // apart; an interval of 30 runs the agent every 30 seconds.
			            pool.scheduleAtFixedRate(new DefaultHeartbeatAgent(), Integer.parseInt(heartBeatInterval),
			            		  Integer.parseInt(heartBeatInterval), TimeUnit.SECONDS);
			            cmcsServer.setPort(Integer.parseInt(adaptorPort));
						// The server timeout is the same interval in milliseconds, so 30 gives
						// 30000.
						cmcsServer.setTimeOut(Integer.parseInt(heartBeatInterval)*1000);
						cmcsServer.setReuseAddress(false);
						cmcsServer.setHeartbeatMsgType(heartbeatMsgType);
						cmcsServer.start();
					} catch (Exception e) {
						log.error("exception : ",e);
						Thread.sleep(sleep);
						count = 0;
						continue;
					}
				}
				
	            // The alive message is logged every tenth probe, about once every 30 seconds with
	            // the 3-second sleep.
	            if (count % 10 == 0) {
	            	log.info("[MCI_HA_CHK] TARGET ADAPTOR ALIVE...");
	            }
            
            } catch (ConnectException connEx) {
            	log.info("[MCI_HA_CHK] TARGET ADAPTOR SHUTDOWN DETECTED : "+connEx.getMessage());
            	cmcsServer.stopServer();
            	pool.shutdown();
            	log.info("[MCI_HA_CHK] SLAVE ADAPTOR STARTING.. ");
            	break;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            	if (first) first = false;
            }
			Thread.sleep(sleep);
		}
	}
}
