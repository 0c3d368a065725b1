create table InputDB (input TEXT, output TEXT, count INTEGER DEFAULT 0);
create table Candidate (input TEXT, candidate TEXT, count INTEGER DEFAULT 0, usercount INTEGER DEFAULT 0);
create table Phone (phone TEXT, output TEXT, count INTEGER DEFAULT 0);
