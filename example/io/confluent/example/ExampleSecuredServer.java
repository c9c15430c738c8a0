// The other server's part: a Jetty server with one servlet, protected by AuthenticationHandler.
package io.confluent.example;

import io.confluent.common.security.jetty.initializer.AuthenticationHandler;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

import javax.servlet.http.*;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.*;

public class ExampleSecuredServer {
  public static void main(String[] args) throws Exception {
    var props = new Properties();
    props.load(new FileReader(args[0]));
    System.out.println("Listening on " + start((Map) props).getURI());
  }

  public static Server start(Map<String, String> props) throws Exception {
    var server = new Server(new InetSocketAddress("127.0.0.1",
        Integer.parseInt(props.getOrDefault("port", "0"))));
    var context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        res.getWriter().print("Hello " + req.getRemoteUser());
      }
    }), "/*");
    var authenticationHandler = new AuthenticationHandler();
    authenticationHandler.configure(props);
    authenticationHandler.accept(context);
    server.setHandler(context);
    server.start();
    return server;
  }
}
