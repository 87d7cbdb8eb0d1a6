#!/usr/bin/env python3
"""Stand-in for the maker's ad and update service: ad_service.py [port] [data file].

Answers from what the data file holds for the posted package_name: check_version_code whether
it holds a newer version_code, get_apps the promoted apps of each placement; GET a privacy page."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'ad_service_data.json')


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, kind, body):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.end_headers()
        self.wfile.write(body.encode())

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())
        with open(DATA) as f:
            app = json.load(f).get(form['package_name'][0], {})
        if self.path == '/check_version_code':
            answer = {'flag': app.get('version_code', 0) > int(form['version_code'][0])}
        elif self.path == '/get_apps':
            answer = {p: app.get(p, []) for p in ('main', 'exit', 'setting', 'trending')}
        else:
            return self.reply(404, 'text/plain', 'not found')
        self.reply(200, 'application/json', json.dumps(answer))

    def do_GET(self):
        self.reply(200, 'text/html', '<h1>Privacy Policy</h1><p>Your photos stay on your device.</p>')


HTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
