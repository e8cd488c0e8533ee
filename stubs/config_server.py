#!/usr/bin/env python3
"""Stand-in for the mediation config API server: answers GET .../get_info.js with the config JSON
file it is given, as {"config_v1": "<the JSON as a string>"} or, with --v2, {"config_v2": "<Base64>"}.
Usage: config_server.py CONFIG.json [--port 8080] [--v2]"""
import argparse, base64, http.server, json

args = argparse.ArgumentParser()
args.add_argument("config")
args.add_argument("--port", type=int, default=8080)
args.add_argument("--v2", action="store_true")
args = args.parse_args()


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if not self.path.endswith("/get_info.js"):
            return self.send_error(404)
        with open(args.config) as f:
            config = json.dumps(json.load(f))
        answer = {"config_v2": base64.b64encode(config.encode()).decode()} if args.v2 else {"config_v1": config}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/javascript")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
